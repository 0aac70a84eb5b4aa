/*
 * Declares a memberless singleton, so its one instance can serve as a distinct marker.
 */
package uniffi.dictate_mobile

internal object NoPointer
