/*
 * Converts lists of SettingsSection to and from a buffer layout of a 4-byte count then each
 * section's encoding, handing every element to the single-section converter.
 */
package uniffi.dictate_mobile

import java.nio.ByteBuffer

internal object FfiConverterSequenceTypeSettingsSection: FfiConverterRustBuffer<List<SettingsSection>> {
    override fun read(buf: ByteBuffer): List<SettingsSection> {
        val len = buf.getInt()
        return List<SettingsSection>(len) {
            FfiConverterTypeSettingsSection.read(buf)
        }
    }

    override fun allocationSize(value: List<SettingsSection>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeSettingsSection.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<SettingsSection>, buf: ByteBuffer) {
        // Writing the count before the items lets read know how many sections follow.
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeSettingsSection.write(it, buf)
        }
    }
}
