package uniffi.dictate_mobile

/**
 * Result of a batch transcription, with the provider's raw answer.
 */
data class BatchResult (
    var `text`: kotlin.String, 
    var `language`: kotlin.String?, 
    var `rawJson`: kotlin.String
) {
    companion object
}
