/*
 * Carries one synced settings record across the binding as a mutable data class: the list fields
 * are always present, each nullable field stays null when unset, and docJson is a required string.
 */
package uniffi.dictate_mobile

/**
 * Synced user settings. The optional fields are unset when `null`.
 */
data class SyncedSettings(
    var `revision`: Long,
    var `vocabulary`: List<String>,
    var `vocabularyAuto`: List<String>,
    var `vocabularyBlocked`: List<String>,
    var `effectiveVocabulary`: List<String>,
    var `candidateLanguages`: List<String>,
    var `cleanupEnabled`: kotlin.Boolean?,
    var `cleanupPrompt`: kotlin.String?,
    var `cleanupModel`: kotlin.String?,
    var `removeFillers`: kotlin.Boolean?,
    var `formatMarkdown`: kotlin.Boolean?,
    var `sttModel`: kotlin.String?,
    var `snippets`: List<SnippetPair>,
    var `docJson`: kotlin.String
) {
    companion object
}
