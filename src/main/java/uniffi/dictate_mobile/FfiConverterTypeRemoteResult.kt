/*
 * Converts RemoteResult to and from a buffer by encoding its four fields back to back with the
 * shared string, optional-string and boolean converters, with no names or separators between them.
 */
package uniffi.dictate_mobile

import java.nio.ByteBuffer

object FfiConverterTypeRemoteResult : FfiConverterRustBuffer<RemoteResult> {
    override fun read(buf: ByteBuffer): RemoteResult {
        return RemoteResult(
            text = FfiConverterString.read(buf),
            language = FfiConverterOptionalString.read(buf),
            cleanupFailed = FfiConverterBoolean.read(buf),
            recordingId = FfiConverterOptionalString.read(buf),
        )
    }

    /**
     * The size is the sum of the four parts and must equal what write emits, so the buffer is
     * filled exactly.
     */
    override fun allocationSize(value: RemoteResult) = (
            FfiConverterString.allocationSize(value.text) +
            FfiConverterOptionalString.allocationSize(value.language) +
            FfiConverterBoolean.allocationSize(value.cleanupFailed) +
            FfiConverterOptionalString.allocationSize(value.recordingId)
    )

    /**
     * Write order must match read order exactly: text, language, cleanupFailed, recordingId;
     * reordering would make read decode the wrong bytes for each field.
     */
    override fun write(value: RemoteResult, buf: ByteBuffer) {
        FfiConverterString.write(value.text, buf)
        FfiConverterOptionalString.write(value.language, buf)
        FfiConverterBoolean.write(value.cleanupFailed, buf)
        FfiConverterOptionalString.write(value.recordingId, buf)
    }
}
