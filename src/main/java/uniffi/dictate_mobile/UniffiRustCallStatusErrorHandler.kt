package uniffi.dictate_mobile

// Lifts the error from the call status's rust buffer
internal interface UniffiRustCallStatusErrorHandler<E> {
    /**
     * The implementation receives error_buf to own; the one shown frees it before returning.
     */
    fun lift(error_buf: RustBuffer.ByValue): E;
}
