package uniffi.dictate_mobile

/**
 * One named value interpolated into a translated string.
 */
data class InterpArg (
    var `name`: kotlin.String, 
    var `value`: kotlin.String
) {
    companion object
}
