/*
 * Holds a wall comment attachment and writes it as localId, syncState number, replyId, ownerId,
 * postId and text, which CREATOR reads back in that order.
 */
package com.vk.im.engine.models.attaches

import com.vk.core.serialize.Serializer

/** A comment on a wall post, attached to a message; it is stored without an id of its own. */
data class AttachWallReply(
    override var localId: Int = 0,
    override var syncState: AttachSyncState = AttachSyncState.DONE,
    val replyId: Int = 0,
    override val ownerId: Int = 0,
    val postId: Int = 0,
    val text: String = ""
) : Attach {

    /**
     * Built from three ids; for example, ownerId 5, postId 7 and replyId 9 give a title ending in
     * wall5_7?reply=9, while link keeps its default.
     */
    override val title: String
        get() = "https://vk.com/wall${ownerId}_$postId?reply=$replyId"

    /**
     * Gives a new instance with the same values.
     */
    override fun copy(): AttachWallReply = copy(localId = localId)

    override fun serializeTo(s: Serializer) {
        s.writeInt(localId)
        s.writeInt(syncState.toInt())
        s.writeInt(replyId)
        s.writeInt(ownerId)
        s.writeInt(postId)
        s.writeString(text)
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<AttachWallReply>() {
            override fun createFromSerializer(s: Serializer) = AttachWallReply(
                s.readInt(), AttachSyncState.fromInt(s.readInt()), s.readInt(), s.readInt(), s.readInt(), s.readString()!!)
            override fun newArray(size: Int) = arrayOfNulls<AttachWallReply>(size)
        }
    }
}
