/*
 * JNA callback that receives callbackData and an I64 result struct by value.
 */
package uniffi.dictate_mobile

internal interface UniffiForeignFutureCompleteI64 : com.sun.jna.Callback {
    public fun callback(callbackData: Long,result: UniffiForeignFutureStructI64.UniffiByValue,)
}
