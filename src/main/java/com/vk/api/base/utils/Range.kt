/*
 * Writes a range as two longs, start then end, and CREATOR reads them back in that same order.
 */
package com.vk.api.base.utils

import com.vk.core.serialize.Serializer

/** A span from [start] to [end] (a part of a video that was watched), kept by the serializer. */
class Range(val start: Long, val end: Long) : Serializer.StreamParcelableAdapter() {

    override fun serializeTo(serializer: Serializer) {
        serializer.writeLong(start)
        serializer.writeLong(end)
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<Range>() {
            // Kotlin evaluates arguments left to right, so the first long read becomes start;
            // swapping the writes in serializeTo would swap the fields.
            override fun createFromSerializer(serializer: Serializer) = Range(serializer.readLong(), serializer.readLong())

            override fun newArray(size: Int): Array<Range?> = arrayOfNulls(size)
        }
    }
}
