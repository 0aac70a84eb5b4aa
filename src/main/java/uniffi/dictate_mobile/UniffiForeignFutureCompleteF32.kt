/*
 * JNA callback that receives callbackData and an F32 result struct by value.
 */
package uniffi.dictate_mobile

internal interface UniffiForeignFutureCompleteF32 : com.sun.jna.Callback {
    public fun callback(callbackData: Long,result: UniffiForeignFutureStructF32.UniffiByValue,)
}
