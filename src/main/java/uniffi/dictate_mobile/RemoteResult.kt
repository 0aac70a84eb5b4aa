/*
 * Bundles the text with a nullable language and recordingId and a cleanupFailed flag; every field
 * stays mutable.
 */
package uniffi.dictate_mobile

/**
 * Result of a remote transcription.
 */
data class RemoteResult (
    var `text`: kotlin.String, 
    var `language`: kotlin.String?, 
    var `cleanupFailed`: kotlin.Boolean, 
    var `recordingId`: kotlin.String?
) {
    companion object
}
