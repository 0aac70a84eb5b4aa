package uniffi.dictate_mobile

enum class ButtonDock {
    /**
     * Declaration order fixes the 1-based wire tag: LEFT is 1, RIGHT is 2.
     */
    LEFT,RIGHT;
    companion object
}
