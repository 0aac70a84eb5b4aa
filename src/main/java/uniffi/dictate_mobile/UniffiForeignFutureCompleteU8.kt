/*
 * JNA callback that receives callbackData and a U8 result struct by value.
 */
package uniffi.dictate_mobile

internal interface UniffiForeignFutureCompleteU8 : com.sun.jna.Callback {
    public fun callback(callbackData: Long,result: UniffiForeignFutureStructU8.UniffiByValue,)
}
