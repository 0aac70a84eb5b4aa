package uniffi.dictate_mobile

/**
 * A schema-driven settings screen, schema-encoded as plain data. No closures or
 * callbacks.
 */
data class SettingsSchema (
    var `sections`: List<SettingsSection>
) {
    /**
     * This empty companion object lets code add extension functions on SettingsSchema itself.
     */
    companion object
}
