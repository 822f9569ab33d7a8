/*
 * Wraps a BoardComment as a comment entry, passing its text and attachments to CommentNewsEntry
 * and writing and reading itself through Serializer. Only the two ids and the comment object go
 * into the stream. Text and attachments are rebuilt from the comment on read, and a null comment
 * gives empty values.
 */
package com.vk.newsfeed.posting.dto

import com.vk.api.board.BoardComment
import com.vk.core.serialize.Serializer

class BoardCommentNewsEntry(
        val commentId2: Int,
        commentId: Int,
        val comment: BoardComment?) : CommentNewsEntry(commentId, comment?.text.orEmpty(), comment?.attachments.orEmpty()) {

    /**
     * Constant code returned for this entry kind; serializeTo does not write it.
     */
    override fun getType(): Int = 14

    /**
     * The write order commentId2, commentId, comment must match the read order in CREATOR.
     */
    override fun serializeTo(s: Serializer) {
        s.writeInt(commentId2)
        s.writeInt(commentId)
        s.writeStreamParcelable(comment)
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<BoardCommentNewsEntry>() {
            // Reads fields in the same order as the constructor parameters, so the first int
            // becomes commentId2.
            override fun createFromSerializer(s: Serializer): BoardCommentNewsEntry {
                return BoardCommentNewsEntry(
                        s.readInt(),
                        s.readInt(),
                        s.readStreamParcelable<BoardComment>(BoardComment::class.java.classLoader))
            }

            override fun newArray(i: Int): Array<BoardCommentNewsEntry?> {
                return arrayOfNulls(i)
            }
        }
    }
}
