/*
 * Holds a comment being written together with the comment it answers. It writes only the text and
 * the reply id to the Serializer stream, and CREATOR reads them back in the same order. After a
 * round trip, replyComment is null and the attachments are not restored.
 */
package com.vk.wall

import com.vk.core.serialize.Serializer
import com.vtosters.lite.NewsComment

/**
 * A comment being written under a post, kept between visits ([com.vk.common.cache.SerializerCache]):
 * its text and the comment it answers (attachments are not kept: they are files being uploaded or
 * attachments the cache cannot store), and the comment answered, while the bar shows it.
 */
class CommentDraft(val comment: NewsComment = NewsComment(), var replyComment: NewsComment? = null) : Serializer.StreamParcelableAdapter() {

    /**
     * Uses a fresh NewsComment, so setting the copy's text leaves this draft's text as it was. The
     * same replyComment object is passed to the copy.
     */
    fun copy(): CommentDraft = CommentDraft(NewsComment().also {
        it.text = comment.text
        it.attachments = comment.attachments
        it.replyToCommentId = comment.replyToCommentId
    }, replyComment)

    override fun serializeTo(s: Serializer) {
        // The order is text, then reply id; createFromSerializer must read the two values in this
        // order.
        s.writeString(comment.text)
        s.writeInt(comment.replyToCommentId)
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<CommentDraft>() {
            // Starts from an empty draft, so replyComment stays null.
            override fun createFromSerializer(s: Serializer) = CommentDraft().apply {
                comment.text = s.readString()
                comment.replyToCommentId = s.readInt()
            }

            override fun newArray(size: Int): Array<CommentDraft?> = arrayOfNulls(size)
        }
    }
}
