package uniffi.dictate_mobile

/**
 * Whether Google Drive backup is connected, and which categories are backed up.
 */
data class DriveStatus (
    var `connected`: kotlin.Boolean, 
    var `transcripts`: kotlin.Boolean, 
    var `audio`: kotlin.Boolean
) {
    companion object
}
