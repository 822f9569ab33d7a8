/*
 * Pairs an attachment with the vk id of its message and stores both through the Serializer,
 * message id first.
 */
package com.vk.im.engine.models.attaches

import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.WithId

/** An attachment of a chat's history with the message that holds it; its id is the message's. */
data class HistoryAttach(
    val msgVkId: Int,
    val attach: Attach
) : Serializer.StreamParcelableAdapter(), WithId {

    /**
     * Several attachments of one message share this id, so anything keyed by WithId.id cannot tell
     * them apart.
     */
    override val id: Int
        get() = msgVkId

    override fun serializeTo(s: Serializer) {
        s.writeInt(msgVkId)
        s.writeStreamParcelable(attach)
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<HistoryAttach>() {
            override fun createFromSerializer(s: Serializer) =
                HistoryAttach(s.readInt(), s.readStreamParcelable<Attach>(Attach::class.java.classLoader)!!)
            override fun newArray(size: Int) = arrayOfNulls<HistoryAttach>(size)
        }
    }
}
