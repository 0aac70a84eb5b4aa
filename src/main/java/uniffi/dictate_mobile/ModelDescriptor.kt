/*
 * Pairs a model id with a nullable, unsigned 64-bit etaMs value.
 */
package uniffi.dictate_mobile

data class ModelDescriptor (
    var `id`: kotlin.String, 
    var `etaMs`: kotlin.ULong?
) {
    companion object
}
