/*
 * A list of events with an optional refresh delay, round-tripped through the Serializer with the
 * events first and then the delay.
 */
package com.vk.dto.stickers

import com.vk.core.serialize.Serializer

/** The special events the server has now, and how long until they are to be asked for again (ms). */
class SpecialEvents(val events: List<SpecialEvent>, val refreshDelay: Long?) : Serializer.StreamParcelableAdapter() {

    override fun serializeTo(s: Serializer) {
        s.writeStreamParcelableList(events)
        // -1 stands for no delay; on reading, any negative value becomes null while 0 is kept.
        s.writeLong(refreshDelay ?: -1L)
    }

    companion object {
        @JvmField
        val CREATOR: Serializer.Creator<SpecialEvents> = object : Serializer.Creator<SpecialEvents>() {
            // A missing list is read back as an empty one.
            override fun createFromSerializer(s: Serializer) = SpecialEvents(
                s.readStreamParcelableList<SpecialEvent>(SpecialEvents::class.java.classLoader) ?: ArrayList(),
                s.readLong().takeIf { it >= 0 }
            )
            override fun newArray(size: Int) = arrayOfNulls<SpecialEvents>(size)
        }
    }
}
