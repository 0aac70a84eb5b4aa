/*
 * Serializes a nullable ULong inside a RustBuffer by putting a presence tag in front of
 * FfiConverterULong's encoding, so null stays distinct from 0.
 */
package uniffi.dictate_mobile

import java.nio.ByteBuffer

/**
 * A 1-byte tag comes first: 0 is null, 1 is followed by the value.
 */
internal object FfiConverterOptionalULong: FfiConverterRustBuffer<ULong?> {
    override fun read(buf: ByteBuffer): ULong? {
        // Any tag other than 0 counts as present, and the tag byte is consumed in both cases.
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterULong.read(buf)
    }

    override fun allocationSize(value: ULong?): ULong {
        if (value == null) {
            return 1UL
        } else {
            // A present value costs the tag byte plus whatever FfiConverterULong.allocationSize
            // reports.
            return 1UL + FfiConverterULong.allocationSize(value)
        }
    }

    override fun write(value: ULong?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterULong.write(value, buf)
        }
    }
}
