/*
 * Holds one live-stream filter, an id and an optional title, and writes and reads them in that
 * order.
 */
package com.vk.dto.video

import com.vk.core.serialize.Serializer

/** A kind of live streams the lives' list can be narrowed to ([id]: "all", "games" ...), with its name. */
class StreamFilterItem(@JvmField val id: String, @JvmField val title: String?) : Serializer.StreamParcelableAdapter() {

    override fun serializeTo(s: Serializer) {
        s.writeString(id)
        s.writeString(title)
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<StreamFilterItem>() {
            // A null id read back becomes "all", so id is never null after a read; the title may
            // stay null.
            override fun createFromSerializer(s: Serializer): StreamFilterItem = StreamFilterItem(s.readString() ?: "all", s.readString())

            override fun newArray(size: Int): Array<StreamFilterItem?> = arrayOfNulls(size)
        }
    }
}
