/*
 * A feed entry that groups added videos under one owner and date; getType reports TYPE, and
 * serializeTo with CREATOR round-trip only ownerId and then date, in that order.
 */
package com.vk.dto.newsfeed.entries

import com.vk.core.serialize.Serializer
import com.vk.dto.common.Attachment
import com.vk.dto.newsfeed.CommentPreview

/** Videos a user or community added: one feed entry for the lot, shown as its attachments. */
class Videos(val ownerId: Int, val date: Int, private val videos: ArrayList<Attachment>?) : NewsEntry() {

    /** A comment shown under the entry in the feed. */
    var commentPreview: CommentPreview? = null

    override fun getType(): Int = TYPE

    fun getVideos(): ArrayList<Attachment>? = videos


    override fun serializeTo(s: Serializer) {
        s.writeInt(ownerId)
        s.writeInt(date)
    }

    companion object {
        const val TYPE = 2

        @JvmField
        val CREATOR = object : Serializer.Creator<Videos>() {
            // A rebuilt entry gets null for its videos and leaves commentPreview unset, so
            // getVideos returns null after a round trip.
            override fun createFromSerializer(s: Serializer): Videos = Videos(s.readInt(), s.readInt(), null)

            override fun newArray(size: Int): Array<Videos?> = arrayOfNulls(size)
        }
    }
}
