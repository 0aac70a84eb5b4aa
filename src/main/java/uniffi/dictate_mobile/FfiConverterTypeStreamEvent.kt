package uniffi.dictate_mobile

import java.nio.ByteBuffer

public object FfiConverterTypeStreamEvent : FfiConverterRustBuffer<StreamEvent>{
    override fun read(buf: ByteBuffer): StreamEvent {
        // Variant tags start at 1; an unknown tag throws instead of picking a default variant.
        return when(buf.getInt()) {
            1 -> StreamEvent.Partial(
                FfiConverterString.read(buf),
                )
            2 -> StreamEvent.Final(
                FfiConverterString.read(buf),
                )
            3 -> StreamEvent.Error(
                FfiConverterString.read(buf),
                )
            // Closed has no payload, so only the 4-byte tag is consumed.
            4 -> StreamEvent.Closed
            else -> throw RuntimeException("invalid enum value, something is very wrong!!")
        }
    }

    /**
     * Each size is the 4-byte tag plus its fields, so Closed is exactly 4.
     */
    override fun allocationSize(value: StreamEvent) = when(value) {
        is StreamEvent.Partial -> (
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            4UL
            + FfiConverterString.allocationSize(value.`text`)
        )
        is StreamEvent.Final -> (
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            4UL
            + FfiConverterString.allocationSize(value.`text`)
        )
        is StreamEvent.Error -> (
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            4UL
            + FfiConverterString.allocationSize(value.`detail`)
        )
        is StreamEvent.Closed -> (
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            4UL
        )
    }

    /**
     * The tags written here must match the numbers read above.
     */
    override fun write(value: StreamEvent, buf: ByteBuffer) {
        when(value) {
            is StreamEvent.Partial -> {
                buf.putInt(1)
                FfiConverterString.write(value.`text`, buf)
                Unit
            }
            is StreamEvent.Final -> {
                buf.putInt(2)
                FfiConverterString.write(value.`text`, buf)
                Unit
            }
            is StreamEvent.Error -> {
                buf.putInt(3)
                FfiConverterString.write(value.`detail`, buf)
                Unit
            }
            is StreamEvent.Closed -> {
                buf.putInt(4)
                Unit
            }
        }.let { /* this makes the `when` an expression, which ensures it is exhaustive */ }
    }
}
