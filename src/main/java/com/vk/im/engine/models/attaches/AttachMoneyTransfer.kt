/*
 * Holds a money transfer attachment as immutable values and writes it through the Serializer in a
 * fixed order: localId, syncState number, id, ownerId, fromId, toId, amountText and comment.
 */
package com.vk.im.engine.models.attaches

import com.vk.core.serialize.Serializer

/** A money transfer from one member to another, attached to a message. */
data class AttachMoneyTransfer(
    override var localId: Int = 0,
    override var syncState: AttachSyncState = AttachSyncState.DONE,
    override val id: Int = 0,
    override val ownerId: Int = 0,
    val fromId: Int = 0,
    val toId: Int = 0,
    val amountText: String = "",
    val comment: String = ""
) : AttachWithId {

    /**
     * Gives a new, equal instance from the generated data-class copy.
     */
    override fun copy(): AttachMoneyTransfer = copy(localId = localId)

    override fun serializeTo(s: Serializer) {
        s.writeInt(localId)
        s.writeInt(syncState.toInt())
        s.writeInt(id)
        s.writeInt(ownerId)
        s.writeInt(fromId)
        s.writeInt(toId)
        // The amount travels as ready-made text, not as a number, so no arithmetic is done on it
        // here.
        s.writeString(amountText)
        s.writeString(comment)
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<AttachMoneyTransfer>() {
            override fun createFromSerializer(s: Serializer) = AttachMoneyTransfer(
                s.readInt(), AttachSyncState.fromInt(s.readInt()), s.readInt(), s.readInt(),
                s.readInt(), s.readInt(), s.readString()!!, s.readString()!!)
            override fun newArray(size: Int) = arrayOfNulls<AttachMoneyTransfer>(size)
        }
    }
}
