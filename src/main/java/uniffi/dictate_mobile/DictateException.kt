package uniffi.dictate_mobile

/**
 * The error every fallible native call throws. Failed carries the native message, e.g.
 * "HTTP 503: ..." for a server answer that was not 2xx.
 */
sealed class DictateException: kotlin.Exception() {
    
    class Failed(
        val `msg`: kotlin.String
        ) : DictateException() {
        override val message
            get() = "msg=${ `msg` }"
    }

    companion object ErrorHandler : UniffiRustCallStatusErrorHandler<DictateException> {
        override fun lift(error_buf: RustBuffer.ByValue): DictateException = FfiConverterTypeDictateError.lift(error_buf)
    }
}
