/*
 * Converts the SettingKind sealed type to and from a buffer as a 4-byte tag from 1 to 7, followed,
 * for Select alone, by its list of options. The tag numbers used in read, allocationSize and write
 * must stay in step.
 */
package uniffi.dictate_mobile

import java.nio.ByteBuffer

object FfiConverterTypeSettingKind : FfiConverterRustBuffer<SettingKind> {
    override fun read(buf: ByteBuffer): SettingKind {
        // The tag comes first; only tag 2 reads more bytes, and any number outside 1 to 7 throws
        // before any further bytes are read.
        return when(buf.getInt()) {
            1 -> SettingKind.Toggle
            2 -> SettingKind.Select(
                FfiConverterSequenceTypeSettingSelectOption.read(buf),
            )
            3 -> SettingKind.Text
            4 -> SettingKind.LanguageList
            5 -> SettingKind.ModelSelect
            6 -> SettingKind.Nav
            7 -> SettingKind.Action
            else -> throw RuntimeException("invalid enum value, something is very wrong!!")
        }
    }

    /**
     * Every variant costs 4 bytes for its tag; Select adds the encoded size of its option list on
     * top.
     */
    override fun allocationSize(value: SettingKind) = when(value) {
        is SettingKind.Toggle -> 4UL
        is SettingKind.Select -> (
            4UL
            + FfiConverterSequenceTypeSettingSelectOption.allocationSize(value.options)
        )
        is SettingKind.Text -> 4UL
        is SettingKind.LanguageList -> 4UL
        is SettingKind.ModelSelect -> 4UL
        is SettingKind.Nav -> 4UL
        is SettingKind.Action -> 4UL
    }

    override fun write(value: SettingKind, buf: ByteBuffer) {
        when(value) {
            is SettingKind.Toggle -> {
                buf.putInt(1)
                // Each branch ends in Unit so every branch of the when yields the same result.
                Unit
            }
            is SettingKind.Select -> {
                buf.putInt(2)
                // The options follow the tag directly, which is where read looks for them after
                // seeing 2.
                FfiConverterSequenceTypeSettingSelectOption.write(value.options, buf)
                Unit
            }
            is SettingKind.Text -> {
                buf.putInt(3)
                Unit
            }
            is SettingKind.LanguageList -> {
                buf.putInt(4)
                Unit
            }
            is SettingKind.ModelSelect -> {
                buf.putInt(5)
                Unit
            }
            is SettingKind.Nav -> {
                buf.putInt(6)
                Unit
            }
            is SettingKind.Action -> {
                buf.putInt(7)
                Unit
            }
        }
    }
}
