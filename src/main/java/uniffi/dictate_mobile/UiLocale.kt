package uniffi.dictate_mobile

/**
 * A supported interface locale.
 */
enum class UiLocale {
    EN,FR,RO;

    /**
     * The empty companion object lets extensions be called as UiLocale.someHelper().
     */
    companion object
}
