/*
 * A serializable record of one video's saved playback position and the wall-clock time it was
 * saved. The Serializer writes and reads its three fields in one fixed order.
 */
package com.vk.libvideo.storage

import com.vk.core.serialize.Serializer

class CachedVideoPosition(val videoKey: String, val position: Long, val timestamp: Long) : Serializer.StreamParcelableAdapter() {

    /**
     * The write order here is key, position, then timestamp. createFromSerializer must read the
     * fields in the same order.
     */
    override fun serializeTo(serializer: Serializer) {
        serializer.writeString(videoKey)
        serializer.writeLong(position)
        serializer.writeLong(timestamp)
    }

    companion object {

        @JvmField
        val CREATOR = object : Serializer.Creator<CachedVideoPosition>() {
            override fun createFromSerializer(serializer: Serializer): CachedVideoPosition {
                // The key read is asserted non-null, so a stream that yields a null string here
                // throws instead of building a record.
                return CachedVideoPosition(
                    serializer.readString()!!,
                    serializer.readLong(),
                    serializer.readLong()
                )
            }

            override fun newArray(size: Int): Array<CachedVideoPosition?> = arrayOfNulls(size)
        }
    }
}
