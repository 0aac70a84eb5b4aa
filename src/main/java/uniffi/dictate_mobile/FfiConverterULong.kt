/*
 * Carries a ULong as a signed 8-byte Long with identical bits; lift and lower reinterpret the bits
 * without a range check, so ULong.MAX_VALUE travels as -1 and comes back intact.
 */
package uniffi.dictate_mobile

import java.nio.ByteBuffer

public object FfiConverterULong: FfiConverter<ULong, Long> {
    override fun lift(value: Long): ULong {
        return value.toULong()
    }

    override fun read(buf: ByteBuffer): ULong {
        return lift(buf.getLong())
    }

    override fun lower(value: ULong): Long {
        return value.toLong()
    }

    override fun allocationSize(value: ULong) = 8UL

    override fun write(value: ULong, buf: ByteBuffer) {
        buf.putLong(value.toLong())
    }
}
