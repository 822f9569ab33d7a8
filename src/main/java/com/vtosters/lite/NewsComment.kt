/*
 * A comment object that is filled in field by field and can be written to, and read back from, a
 * Serializer stream. serializeTo and CREATOR must handle the same fields in the same order.
 */
package com.vtosters.lite

import com.vk.dto.common.Attachment

/**
 * A comment as it is written and as wall.createComment gives it back: its text, attachments, the
 * comment it answers, and once sent its id, author and time.
 */
class NewsComment(private var id: Int = 0) : com.vk.core.serialize.Serializer.StreamParcelableAdapter() {
    var text: String? = null
    var attachments: List<Attachment>? = null
    var replyToCommentId = 0
    var uid = 0
    var time = 0
    var canEdit = false
    var userName: String? = null
    var userPhoto: String? = null

    fun getId(): Int = id

    /** A kept comment keeps all but its attachments (which stay in memory only). */
    override fun serializeTo(s: com.vk.core.serialize.Serializer) {
        // The id goes first because CREATOR reads it before anything else to call the constructor;
        // a new field has to be written and read at the same place in both.
        s.writeInt(id)
        s.writeString(text)
        s.writeInt(replyToCommentId)
        s.writeInt(uid)
        s.writeInt(time)
        s.writeBoolean(canEdit)
        s.writeString(userName)
        s.writeString(userPhoto)
    }

    companion object {
        @JvmField
        val CREATOR = object : com.vk.core.serialize.Serializer.Creator<NewsComment>() {
            // A comment read back always has null attachments, whatever it held when it was
            // written.
            override fun createFromSerializer(s: com.vk.core.serialize.Serializer) = NewsComment(s.readInt()).apply {
                text = s.readString()
                replyToCommentId = s.readInt()
                uid = s.readInt()
                time = s.readInt()
                canEdit = s.readBoolean()
                userName = s.readString()
                userPhoto = s.readString()
            }

            override fun newArray(size: Int): Array<NewsComment?> = arrayOfNulls(size)
        }
    }
}
