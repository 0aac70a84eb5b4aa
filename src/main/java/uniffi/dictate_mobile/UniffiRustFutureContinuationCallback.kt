package uniffi.dictate_mobile

import com.sun.jna.Callback

// Callback invoked when a Rust future is ready
internal fun interface UniffiRustFutureContinuationCallback:Callback {
    /**
     * data carries back the callbackData value that was given to poll.
     */
    @Throws(InternalException::class)
    fun callback(`data`: Long,`pollResult`: Byte,)
}
