/*
 * JNA callback that takes only a handle; it is the type of UniffiForeignFuture's free field.
 */
package uniffi.dictate_mobile

internal interface UniffiForeignFutureFree : com.sun.jna.Callback {
    public fun callback(handle: Long,)
}
