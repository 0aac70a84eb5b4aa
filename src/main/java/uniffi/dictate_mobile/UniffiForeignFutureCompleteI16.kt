/*
 * JNA callback that receives callbackData and an I16 result struct by value.
 */
package uniffi.dictate_mobile

internal interface UniffiForeignFutureCompleteI16 : com.sun.jna.Callback {
    public fun callback(callbackData: Long,result: UniffiForeignFutureStructI16.UniffiByValue,)
}
