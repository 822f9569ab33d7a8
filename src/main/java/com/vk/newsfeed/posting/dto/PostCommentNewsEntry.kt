/*
 * Wraps a NewsComment with its owner, an extra id, a thread id and a separate nullable text, and
 * supports writing and reading through Serializer. The base commentId, text and attachments all
 * come from newsComment. A null newsComment gives id 0 and empty values.
 */
package com.vk.newsfeed.posting.dto

import com.vk.core.serialize.Serializer
import com.vtosters.lite.NewsComment

class PostCommentNewsEntry(
    val ownerId: Int,
    val commentId3: Int,
    val threadId: String,
    val text2: String?,
    val newsComment: NewsComment?
) : CommentNewsEntry(
    newsComment?.getId() ?: 0,
    newsComment?.text.orEmpty(),
    newsComment?.attachments.orEmpty()
) {

    /**
     * Constant code for this entry kind; serializeTo does not write it.
     */
    override fun getType(): Int = 5


    /**
     * Five fields in a fixed order that createFromSerializer reads back the same way. The base
     * commentId is not written and comes from newsComment again on read.
     */
    override fun serializeTo(s: Serializer) {
        s.writeInt(ownerId)
        s.writeInt(commentId3)
        s.writeString(threadId)
        s.writeString(text2)
        s.writeStreamParcelable(newsComment)
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<PostCommentNewsEntry>() {
            // A null threadId read back becomes "", while text2 stays nullable.
            override fun createFromSerializer(s: Serializer): PostCommentNewsEntry {
                return PostCommentNewsEntry(
                    s.readInt(),
                    s.readInt(),
                    s.readString().orEmpty(),
                    s.readString(),
                    s.readStreamParcelable<NewsComment>(NewsComment::class.java.classLoader)
                )
            }

            override fun newArray(i: Int): Array<PostCommentNewsEntry?> {
                return arrayOfNulls(i)
            }
        }
    }
}
