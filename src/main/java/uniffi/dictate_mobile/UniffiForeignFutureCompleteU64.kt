/*
 * JNA callback that receives callbackData and a U64 result struct by value.
 */
package uniffi.dictate_mobile

internal interface UniffiForeignFutureCompleteU64 : com.sun.jna.Callback {
    public fun callback(callbackData: Long,result: UniffiForeignFutureStructU64.UniffiByValue,)
}
