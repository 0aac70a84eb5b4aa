/*
 * Serializes a nullable String inside a RustBuffer by putting a presence tag in front of
 * FfiConverterString's encoding, so a null and an empty string stay distinct.
 */
package uniffi.dictate_mobile

import java.nio.ByteBuffer

/**
 * A 1-byte tag comes first: 0 is null, 1 is followed by the value.
 */
internal object FfiConverterOptionalString: FfiConverterRustBuffer<String?> {
    override fun read(buf: ByteBuffer): String? {
        // Any tag other than 0 counts as present, and the tag byte is consumed in both cases.
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterString.read(buf)
    }

    override fun allocationSize(value: String?): ULong {
        if (value == null) {
            return 1UL
        } else {
            // A present value always costs exactly one byte more than FfiConverterString reports
            // for it.
            return 1UL + FfiConverterString.allocationSize(value)
        }
    }

    override fun write(value: String?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterString.write(value, buf)
        }
    }
}
