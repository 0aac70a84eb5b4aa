/*
 * Serializes a List<InterpArg> inside a RustBuffer as an Int32 element count followed by each
 * argument in list order, each argument encoded by FfiConverterTypeInterpArg.
 */
package uniffi.dictate_mobile

import java.nio.ByteBuffer

internal object FfiConverterSequenceTypeInterpArg: FfiConverterRustBuffer<List<InterpArg>> {
    override fun read(buf: ByteBuffer): List<InterpArg> {
        val len = buf.getInt()
        // Arguments carry no offsets, so they are read strictly in order, and the list keeps the
        // writer's order.
        return List<InterpArg>(len) {
            FfiConverterTypeInterpArg.read(buf)
        }
    }

    override fun allocationSize(value: List<InterpArg>): ULong {
        val sizeForLength = 4UL
        // An empty list costs only the 4 count bytes.
        val sizeForItems = value.map { FfiConverterTypeInterpArg.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<InterpArg>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeInterpArg.write(it, buf)
        }
    }
}
