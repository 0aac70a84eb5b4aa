/*
 * Turns an error buffer into a generic InternalException, freeing the buffer first because its
 * contents are never read.
 */
package uniffi.dictate_mobile

internal object UniffiNullRustCallStatusErrorHandler: UniffiRustCallStatusErrorHandler<InternalException> {
    override fun lift(error_buf: RustBuffer.ByValue): InternalException {
        RustBuffer.free(error_buf)
        return InternalException("Unexpected CALL_ERROR")
    }
}
