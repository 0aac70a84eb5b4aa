package uniffi.dictate_mobile

import kotlin.coroutines.resume

/**
 * Rust calls this when a polled future may make progress; data is the handle that
 * uniffiRustCallAsync inserted for its suspended continuation.
 */
internal object uniffiRustFutureContinuationCallbackImpl: UniffiRustFutureContinuationCallback {
    override fun callback(data: Long, pollResult: Byte) {
        uniffiContinuationHandleMap.remove(data).resume(pollResult)
    }
}
