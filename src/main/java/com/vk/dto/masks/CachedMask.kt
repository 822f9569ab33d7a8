/*
 * Pairs a mask with an optional integer and writes both through Serializer.
 */
package com.vk.dto.masks

import com.vk.core.serialize.Serializer

/**
 * A recently used mask as stored on the device, with the value kept for it (null when none).
 */
class CachedMask(val mask: Mask, val value: Int?) : Serializer.StreamParcelableAdapter() {

    override fun serializeTo(s: Serializer) {
        s.writeStreamParcelable(mask)
        s.writeBoolean(value != null)
        // When value is null, 0 fills the slot, so the layout is always mask, flag, then int.
        s.writeInt(value ?: 0)
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<CachedMask>() {
            override fun createFromSerializer(s: Serializer): CachedMask {
                val mask = s.readStreamParcelable<Mask>(Mask::class.java.classLoader)!!
                val hasValue = s.readBoolean()
                // The int is read even when the flag is false, so the stream stays aligned.
                val value = s.readInt()
                return CachedMask(mask, if (hasValue) value else null)
            }

            override fun newArray(size: Int) = arrayOfNulls<CachedMask>(size)
        }
    }
}
