/*
 * Has the same trigger and expansion shape as Snippet but is a distinct type, so the two don't
 * interchange.
 */
package uniffi.dictate_mobile

data class SnippetPair (
    var `trigger`: String, 
    var `expansion`: String
) {
    companion object
}
