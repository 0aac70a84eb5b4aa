package uniffi.dictate_mobile

import java.nio.ByteBuffer

/**
 * Encodes a list of StreamEvent as a 4-byte count plus each event's encoding, and decodes it in
 * the same order.
 */
internal object FfiConverterSequenceTypeStreamEvent: FfiConverterRustBuffer<List<StreamEvent>> {
    override fun read(buf: ByteBuffer): List<StreamEvent> {
        val len = buf.getInt()
        return List<StreamEvent>(len) {
            FfiConverterTypeStreamEvent.read(buf)
        }
    }

    override fun allocationSize(value: List<StreamEvent>): ULong {
        val sizeForLength = 4UL
        // The total is the 4-byte count plus the sum of per-event sizes, so three events of 8
        // bytes each need 28.
        val sizeForItems = value.map { FfiConverterTypeStreamEvent.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<StreamEvent>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeStreamEvent.write(it, buf)
        }
    }
}
