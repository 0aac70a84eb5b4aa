/*
 * JNA callback that receives callbackData and an F64 result struct by value.
 */
package uniffi.dictate_mobile

internal interface UniffiForeignFutureCompleteF64 : com.sun.jna.Callback {
    public fun callback(callbackData: Long,result: UniffiForeignFutureStructF64.UniffiByValue,)
}
