package com.vk.narratives.entities

import com.vk.core.serialize.Serializer

data class NarrativeInfo(val id: Int, val ownerId: Int): Serializer.StreamParcelableAdapter() {
    /**
     * Reads fields in the same order serializeTo writes them, id then ownerId; changing
     * either side alone breaks restoring saved instances.
     */
    constructor(o: Serializer): this(o.readInt(), o.readInt())

    companion object {
        @JvmField
        val CREATOR = object: Serializer.Creator<NarrativeInfo>() {
            override fun createFromSerializer(o: Serializer) = NarrativeInfo(o)
            override fun newArray(size: Int) = arrayOfNulls<NarrativeInfo>(size)
        }
    }

    override fun serializeTo(o: Serializer) {
        o.writeInt(id)
        o.writeInt(ownerId)
    }
}
