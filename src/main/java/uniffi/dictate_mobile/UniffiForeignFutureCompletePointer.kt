/*
 * JNA callback that receives callbackData and a Pointer result struct by value.
 */
package uniffi.dictate_mobile

internal interface UniffiForeignFutureCompletePointer : com.sun.jna.Callback {
    public fun callback(callbackData: Long,result: UniffiForeignFutureStructPointer.UniffiByValue,)
}
