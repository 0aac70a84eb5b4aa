package uniffi.dictate_mobile

/**
 * Result of the client-side pipeline: raw and cleaned text, how cleanup went, the provider and
 * model used, the provider's raw answer and the timings in milliseconds.
 */
data class DictationResult (
    var `rawText`: kotlin.String, 
    var `cleanedText`: kotlin.String, 
    var `cleanupStatus`: kotlin.String, 
    var `language`: kotlin.String?, 
    var `provider`: kotlin.String, 
    var `model`: kotlin.String, 
    var `rawJson`: kotlin.String, 
    var `sttMs`: kotlin.ULong, 
    var `cleanupMs`: kotlin.ULong
) {
    companion object
}
