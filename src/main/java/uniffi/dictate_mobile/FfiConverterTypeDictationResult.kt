/*
 * Converts a DictationResult to and from a ByteBuffer as nine fields in a fixed order. These are
 * six strings and an optional language, followed by two ULong timings, sttMs and cleanupMs. read,
 * allocationSize and write all walk the fields in that same sequence.
 */
package uniffi.dictate_mobile

import java.nio.ByteBuffer

object FfiConverterTypeDictationResult: FfiConverterRustBuffer<DictationResult> {
    override fun read(buf: ByteBuffer): DictationResult {
        // Arguments are positional and the buffer has no tags, so this read order must match write
        // field for field. Five adjacent string reads could be swapped without any error, and the
        // text would silently end up in the wrong fields.
        return DictationResult(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterULong.read(buf),
            FfiConverterULong.read(buf),
        )
    }

    /**
     * Sums each field's converter size to give the total byte count that write will emit for this
     * value.
     */
    override fun allocationSize(value: DictationResult) = (
            FfiConverterString.allocationSize(value.rawText) +
            FfiConverterString.allocationSize(value.cleanedText) +
            FfiConverterString.allocationSize(value.cleanupStatus) +
            FfiConverterOptionalString.allocationSize(value.language) +
            FfiConverterString.allocationSize(value.provider) +
            FfiConverterString.allocationSize(value.model) +
            FfiConverterString.allocationSize(value.rawJson) +
            FfiConverterULong.allocationSize(value.sttMs) +
            FfiConverterULong.allocationSize(value.cleanupMs)
    )

    override fun write(value: DictationResult, buf: ByteBuffer) {
        FfiConverterString.write(value.rawText, buf)
        FfiConverterString.write(value.cleanedText, buf)
        FfiConverterString.write(value.cleanupStatus, buf)
        // language is the only optional field, so read must use the optional converter at exactly
        // this fourth position.
        FfiConverterOptionalString.write(value.language, buf)
        FfiConverterString.write(value.provider, buf)
        FfiConverterString.write(value.model, buf)
        FfiConverterString.write(value.rawJson, buf)
        // The timings follow all the strings, and read expects the two ULongs in this order: sttMs
        // first, then cleanupMs.
        FfiConverterULong.write(value.sttMs, buf)
        FfiConverterULong.write(value.cleanupMs, buf)
    }
}
