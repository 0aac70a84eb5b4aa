/*
 * Serializes a nullable Boolean inside a RustBuffer by putting a presence tag in front of the byte
 * from FfiConverterBoolean.
 */
package uniffi.dictate_mobile

import java.nio.ByteBuffer

/**
 * A 1-byte tag comes first: 0 is null, 1 is followed by the value.
 */
internal object FfiConverterOptionalBoolean: FfiConverterRustBuffer<Boolean?> {
    override fun read(buf: ByteBuffer): Boolean? {
        // Any tag other than 0 counts as present, and the tag byte is consumed either way.
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterBoolean.read(buf)
    }

    override fun allocationSize(value: Boolean?): ULong {
        if (value == null) {
            // A null costs only the tag, while true or false costs 2 bytes: the tag plus
            // FfiConverterBoolean's 1.
            return 1UL
        } else {
            return 1UL + FfiConverterBoolean.allocationSize(value)
        }
    }

    override fun write(value: Boolean?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterBoolean.write(value, buf)
        }
    }
}
