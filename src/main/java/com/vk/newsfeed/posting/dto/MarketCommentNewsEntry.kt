/*
 * Wraps a BoardComment as a CommentNewsEntry with Serializer support. Only commentId and the
 * comment go into the stream. Text and attachments come from the comment again on read.
 */
package com.vk.newsfeed.posting.dto

import com.vk.api.board.BoardComment
import com.vk.core.serialize.Serializer

class MarketCommentNewsEntry(
        commentId: Int,
        val comment: BoardComment?) : CommentNewsEntry(commentId, comment?.text.orEmpty(), comment?.attachments.orEmpty()) {

    /**
     * Constant code for this entry kind; serializeTo does not write it.
     */
    override fun getType(): Int = 17

    /**
     * The write order must match the read order in CREATOR: the id first, then the comment.
     */
    override fun serializeTo(s: Serializer) {
        s.writeInt(commentId)
        s.writeStreamParcelable(comment)
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<MarketCommentNewsEntry>() {
            // A null comment read back gives empty text and attachments in the base class.
            override fun createFromSerializer(s: Serializer): MarketCommentNewsEntry {
                return MarketCommentNewsEntry(
                        s.readInt(),
                        s.readStreamParcelable(BoardComment::class.java.classLoader))
            }

            override fun newArray(i: Int): Array<MarketCommentNewsEntry?> {
                return arrayOfNulls(i)
            }
        }
    }
}
