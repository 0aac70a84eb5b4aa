/*
 * JNA callback that native code invokes with a single handle argument.
 */
package uniffi.dictate_mobile

internal interface UniffiCallbackInterfaceFree : com.sun.jna.Callback {
    public fun callback(handle: Long)
}
