/*
 * Lists three preference levels; reordering them changes each constant's ordinal and compareTo
 * result.
 */
package uniffi.dictate_mobile

enum class Preference {
    ACCURACY,BALANCED,SPEED;
    companion object
}
