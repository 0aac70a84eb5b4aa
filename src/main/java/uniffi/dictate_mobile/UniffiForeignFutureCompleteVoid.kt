/*
 * JNA callback that receives callbackData and a Void result struct by value.
 */
package uniffi.dictate_mobile

internal interface UniffiForeignFutureCompleteVoid : com.sun.jna.Callback {
    public fun callback(callbackData: Long,result: UniffiForeignFutureStructVoid.UniffiByValue,)
}
