/*
 * Converts a DictateException to and from a ByteBuffer as an Int variant tag followed by that
 * variant's fields. Failed uses tag 1 and carries one message string.
 */
package uniffi.dictate_mobile

import java.nio.ByteBuffer

object FfiConverterTypeDictateError : FfiConverterRustBuffer<DictateException> {
    override fun read(buf: ByteBuffer): DictateException {
        
        // Only tag 1 is recognised, and any other tag throws a RuntimeException instead of
        // producing an exception object.
        return when(buf.getInt()) {
            1 -> DictateException.Failed(
                FfiConverterString.read(buf),
                )
            else -> throw RuntimeException("invalid error enum value, something is very wrong!!")
        }
    }

    override fun allocationSize(value: DictateException): ULong {
        // This when has no else, so it must cover every DictateException subtype. A new variant
        // needs matching branches here, in write and in read.
        return when(value) {
            is DictateException.Failed -> (
                // Add the size for the Int that specifies the variant plus the size needed for all fields
                4UL
                + FfiConverterString.allocationSize(value.msg)
            )
        }
    }

    override fun write(value: DictateException, buf: ByteBuffer) {
        when(value) {
            is DictateException.Failed -> {
                // This tag must equal the one that read checks for.
                buf.putInt(1)
                FfiConverterString.write(value.msg, buf)
            }
        }
    }

}
