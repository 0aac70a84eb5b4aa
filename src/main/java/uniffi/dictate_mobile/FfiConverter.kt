package uniffi.dictate_mobile

import java.nio.ByteBuffer

/**
 * Moves one type across the boundary: lift/lower convert to and from the FFI type, while read,
 * write and allocationSize handle the value inside a RustBuffer.
 */
public interface FfiConverter<KotlinType, FfiType> {
    fun lift(value: FfiType): KotlinType

    fun lower(value: KotlinType): FfiType

    fun read(buf: ByteBuffer): KotlinType

    /**
     * Must be at least as many bytes as write writes; more is fine, the buffer is short-lived.
     */
    fun allocationSize(value: KotlinType): ULong

    fun write(value: KotlinType, buf: ByteBuffer)
}
