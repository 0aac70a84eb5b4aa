/*
 * Lists four outcome constants; reordering them changes each constant's ordinal value.
 */
package uniffi.dictate_mobile

enum class OverlayDone {
    DELIVERED,COPIED,DISMISSED,FAILED;
    companion object
}
