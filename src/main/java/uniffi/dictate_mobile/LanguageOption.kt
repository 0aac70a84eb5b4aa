/*
 * Holds a mutable code and name pair; equality and hashing compare both fields.
 */
package uniffi.dictate_mobile

data class LanguageOption(
    var `code`: kotlin.String,
    var `name`: kotlin.String,
) {
    companion object
}
