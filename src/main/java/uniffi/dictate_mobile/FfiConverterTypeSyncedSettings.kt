/*
 * Moves a SyncedSettings record through a byte buffer as fourteen fields in fixed order: a long
 * revision, five string lists, optional flags and strings, a list of snippet pairs, then a docJson
 * string. write emits the fields in that order, read rebuilds the object by reading the same
 * sequence positionally, and allocationSize sums each field's encoded size so the buffer can be
 * sized before writing.
 */
package uniffi.dictate_mobile

import java.nio.ByteBuffer

public object FfiConverterTypeSyncedSettings: FfiConverterRustBuffer<SyncedSettings> {
    override fun read(buf: ByteBuffer): SyncedSettings {
        // Arguments are passed positionally, so each reader call must match both the constructor
        // parameter order and the order used by write; swapping two readers of the same type, such
        // as two string lists, would silently mix fields rather than fail.
        return SyncedSettings(
            FfiConverterLong.read(buf),
            FfiConverterSequenceString.read(buf),
            FfiConverterSequenceString.read(buf),
            FfiConverterSequenceString.read(buf),
            FfiConverterSequenceString.read(buf),
            FfiConverterSequenceString.read(buf),
            FfiConverterOptionalBoolean.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalBoolean.read(buf),
            FfiConverterOptionalBoolean.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterSequenceTypeSnippetPair.read(buf),
            FfiConverterString.read(buf),
        )
    }

    /**
     * The total must equal the bytes that write produces, since the buffer is sized from it; a new
     * field needs its size added here as well as in write and read.
     */
    override fun allocationSize(value: SyncedSettings) = (
            FfiConverterLong.allocationSize(value.`revision`) +
            FfiConverterSequenceString.allocationSize(value.`vocabulary`) +
            FfiConverterSequenceString.allocationSize(value.`vocabularyAuto`) +
            FfiConverterSequenceString.allocationSize(value.`vocabularyBlocked`) +
            FfiConverterSequenceString.allocationSize(value.`effectiveVocabulary`) +
            FfiConverterSequenceString.allocationSize(value.`candidateLanguages`) +
            FfiConverterOptionalBoolean.allocationSize(value.`cleanupEnabled`) +
            FfiConverterOptionalString.allocationSize(value.`cleanupPrompt`) +
            FfiConverterOptionalString.allocationSize(value.`cleanupModel`) +
            FfiConverterOptionalBoolean.allocationSize(value.`removeFillers`) +
            FfiConverterOptionalBoolean.allocationSize(value.`formatMarkdown`) +
            FfiConverterOptionalString.allocationSize(value.`sttModel`) +
            FfiConverterSequenceTypeSnippetPair.allocationSize(value.`snippets`) +
            FfiConverterString.allocationSize(value.`docJson`)
    )

    /**
     * The order of these calls defines the byte layout that read expects.
     */
    override fun write(value: SyncedSettings, buf: ByteBuffer) {
        FfiConverterLong.write(value.`revision`, buf)
        FfiConverterSequenceString.write(value.`vocabulary`, buf)
        FfiConverterSequenceString.write(value.`vocabularyAuto`, buf)
        FfiConverterSequenceString.write(value.`vocabularyBlocked`, buf)
        FfiConverterSequenceString.write(value.`effectiveVocabulary`, buf)
        FfiConverterSequenceString.write(value.`candidateLanguages`, buf)
        FfiConverterOptionalBoolean.write(value.`cleanupEnabled`, buf)
        FfiConverterOptionalString.write(value.`cleanupPrompt`, buf)
        FfiConverterOptionalString.write(value.`cleanupModel`, buf)
        FfiConverterOptionalBoolean.write(value.`removeFillers`, buf)
        FfiConverterOptionalBoolean.write(value.`formatMarkdown`, buf)
        FfiConverterOptionalString.write(value.`sttModel`, buf)
        FfiConverterSequenceTypeSnippetPair.write(value.`snippets`, buf)
        FfiConverterString.write(value.`docJson`, buf)
    }
}
