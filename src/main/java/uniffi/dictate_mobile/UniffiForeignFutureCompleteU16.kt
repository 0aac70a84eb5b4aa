/*
 * JNA callback that receives callbackData and a U16 result struct by value.
 */
package uniffi.dictate_mobile

internal interface UniffiForeignFutureCompleteU16 : com.sun.jna.Callback {
    public fun callback(callbackData: Long,result: UniffiForeignFutureStructU16.UniffiByValue,)
}
