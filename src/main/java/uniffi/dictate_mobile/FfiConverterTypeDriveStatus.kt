/*
 * Converts a DriveStatus to and from a ByteBuffer as three booleans in order: connected, then
 * transcripts, then audio.
 */
package uniffi.dictate_mobile

import java.nio.ByteBuffer

object FfiConverterTypeDriveStatus: FfiConverterRustBuffer<DriveStatus> {
    override fun read(buf: ByteBuffer): DriveStatus {
        // The reads are positional and have no field markers, so they must stay in step with
        // write. A reordering would not fail; it would silently swap flags such as connected and
        // audio.
        return DriveStatus(
            FfiConverterBoolean.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterBoolean.read(buf),
        )
    }

    override fun allocationSize(value: DriveStatus) = (
            FfiConverterBoolean.allocationSize(value.connected) +
            FfiConverterBoolean.allocationSize(value.transcripts) +
            FfiConverterBoolean.allocationSize(value.audio)
    )

    override fun write(value: DriveStatus, buf: ByteBuffer) {
        FfiConverterBoolean.write(value.connected, buf)
        FfiConverterBoolean.write(value.transcripts, buf)
        FfiConverterBoolean.write(value.audio, buf)
    }
}
