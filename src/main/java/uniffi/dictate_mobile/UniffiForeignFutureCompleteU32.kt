/*
 * JNA callback that receives callbackData and a U32 result struct by value.
 */
package uniffi.dictate_mobile

internal interface UniffiForeignFutureCompleteU32 : com.sun.jna.Callback {
    public fun callback(callbackData: Long,result: UniffiForeignFutureStructU32.UniffiByValue,)
}
