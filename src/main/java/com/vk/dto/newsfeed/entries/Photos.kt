/*
 * One feed entry holds a set of photos, its owner and date, and an optional comment preview. The
 * type number given at construction tells added photos (1) from tags (7). The stream keeps only
 * the type, owner id and date, so a rebuilt entry has null photos and no comment preview.
 */
package com.vk.dto.newsfeed.entries

import com.vk.core.serialize.Serializer
import com.vk.dto.common.Attachment
import com.vk.dto.newsfeed.CommentPreview

/**
 * Photos a user or community added (type 1) or was tagged on (type 7, [PhotoTags]): one feed entry
 * for the lot, shown as its attachments.
 */
open class Photos(private val type: Int, val ownerId: Int, val date: Int, private val photos: ArrayList<Attachment>?) : NewsEntry() {

    /** A comment shown under the entry in the feed. */
    var commentPreview: CommentPreview? = null

    override fun getType(): Int = type

    fun getPhotos(): ArrayList<Attachment>? = photos


    override fun serializeTo(s: Serializer) {
        s.writeInt(type)
        s.writeInt(ownerId)
        s.writeInt(date)
    }

    companion object {
        const val TYPE = 1

        @JvmField
        val CREATOR = object : Serializer.Creator<Photos>() {
            // The type is read from the stream, so an entry written as type 7 and read here comes
            // back as a plain Photos reporting 7.
            override fun createFromSerializer(s: Serializer): Photos = Photos(s.readInt(), s.readInt(), s.readInt(), null)

            override fun newArray(size: Int): Array<Photos?> = arrayOfNulls(size)
        }
    }
}
