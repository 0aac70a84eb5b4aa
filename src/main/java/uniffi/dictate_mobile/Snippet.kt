/*
 * Pairs a trigger string with its expansion text, and both fields are mutable.
 */
package uniffi.dictate_mobile

data class Snippet (
    var `trigger`: String, 
    var `expansion`: String
) {
    companion object
}
