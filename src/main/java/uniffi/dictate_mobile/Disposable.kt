package uniffi.dictate_mobile

/**
 * Something holding native resources that destroy releases; see T.use.
 */
interface Disposable {
    fun destroy()
}
