/*
 * Holds a comment's fields and writes its id, author, time and text to the serializer; CREATOR
 * reads them back in that order to rebuild the comment.
 */
package com.vk.api.board

import com.vk.core.serialize.Serializer
import com.vk.dto.common.Attachment

/**
 * A comment of a discussion board's topic (or of a product, which is answered the same way): its
 * id, author, time, text and attachments. The attachments stay with the comment in memory; a
 * saved comment keeps the rest.
 */
class BoardComment(
    @JvmField val id: Int,
    @JvmField val uid: Int,
    @JvmField val time: Int,
    @JvmField val text: String?,
    @JvmField val attachments: List<Attachment> = emptyList()
) : Serializer.StreamParcelableAdapter() {

    /**
     * Attachments are not written, so ids and text survive a round trip through the serializer but
     * attachments do not.
     */
    override fun serializeTo(s: Serializer) {
        s.writeInt(id)
        s.writeInt(uid)
        s.writeInt(time)
        s.writeString(text)
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<BoardComment>() {
            // Reads must follow serializeTo's order; attachments fall back to the default empty
            // list.
            override fun createFromSerializer(s: Serializer) = BoardComment(s.readInt(), s.readInt(), s.readInt(), s.readString())

            override fun newArray(size: Int): Array<BoardComment?> = arrayOfNulls(size)
        }
    }
}
