/*
 * JNA callback that receives callbackData and a RustBuffer result struct by value.
 */
package uniffi.dictate_mobile

internal interface UniffiForeignFutureCompleteRustBuffer : com.sun.jna.Callback {
    public fun callback(callbackData: Long,result: UniffiForeignFutureStructRustBuffer.UniffiByValue,)
}
