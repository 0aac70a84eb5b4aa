/*
 * JNA callback that receives callbackData and an I8 result struct by value.
 */
package uniffi.dictate_mobile

internal interface UniffiForeignFutureCompleteI8 : com.sun.jna.Callback {
    public fun callback(callbackData: Long,result: UniffiForeignFutureStructI8.UniffiByValue,)
}
