/*
 * JNA callback that receives callbackData and an I32 result struct by value.
 */
package uniffi.dictate_mobile

internal interface UniffiForeignFutureCompleteI32 : com.sun.jna.Callback {
    public fun callback(callbackData: Long,result: UniffiForeignFutureStructI32.UniffiByValue,)
}
