/*
 * Holds an ad block's cards, its single media or link attachment, and its ad data and debug
 * strings, reported as type 12. Every constructor value defaults to null. Nothing is written to a
 * Serializer and CREATOR reads nothing back, so a rebuilt block has every field null.
 */
package com.vk.dto.newsfeed.entries

import com.vk.core.serialize.Serializer
import com.vk.dto.common.Attachment
import com.vtosters.lite.attachments.LinkAttachment

/**
 * An advertisement block of the feed. This build has no ads: the server's stand-in sends none,
 * so no code makes one; the feed's rows only tell it apart from posts.
 */
class ShitAttachment(
    private val attachments: List<Attachment>? = null,
    private val mediaAttachment: Attachment? = null,
    private val linkAttachment: LinkAttachment? = null
) : NewsEntry() {

    override fun getType(): Int = TYPE

    /** The ad's cards, when it has several. */
    fun getAttachments(): List<Attachment>? = attachments

    /** The ad's one picture or video, else its [getLinkAttachment]. */
    fun getMediaAttachment(): Attachment? = mediaAttachment

    fun getLinkAttachment(): LinkAttachment? = linkAttachment

    /** The ad's data string (sent back when it is hidden or reported) and its debug page, when the server gave one. */
    var adData: String? = null
    var debugInfo: String? = null

    override fun serializeTo(s: Serializer) {}

    companion object {
        const val TYPE = 12

        @JvmField
        val CREATOR = object : Serializer.Creator<ShitAttachment>() {
            // Reads no fields, matching the empty serializeTo, so reads and writes stay in step
            // with the stream.
            override fun createFromSerializer(s: Serializer): ShitAttachment = ShitAttachment()

            override fun newArray(size: Int): Array<ShitAttachment?> = arrayOfNulls(size)
        }
    }
}
