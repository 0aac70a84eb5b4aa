/*
 * Serializes a List<ModelDescriptor> inside a RustBuffer as an Int32 element count followed by
 * each descriptor in list order, each descriptor encoded by FfiConverterTypeModelDescriptor.
 */
package uniffi.dictate_mobile

import java.nio.ByteBuffer

internal object FfiConverterSequenceTypeModelDescriptor: FfiConverterRustBuffer<List<ModelDescriptor>> {
    override fun read(buf: ByteBuffer): List<ModelDescriptor> {
        val len = buf.getInt()
        // Descriptors carry no offsets, so they are read strictly in order, and each one consumes
        // its own bytes before the next.
        return List<ModelDescriptor>(len) {
            FfiConverterTypeModelDescriptor.read(buf)
        }
    }

    override fun allocationSize(value: List<ModelDescriptor>): ULong {
        val sizeForLength = 4UL
        // An empty list costs only the 4 count bytes.
        val sizeForItems = value.map { FfiConverterTypeModelDescriptor.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<ModelDescriptor>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeModelDescriptor.write(it, buf)
        }
    }
}
