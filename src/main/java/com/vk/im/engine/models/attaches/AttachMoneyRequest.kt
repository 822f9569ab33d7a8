/*
 * Wraps a MoneyRequest as an attachment; id and ownerId are read from the request on every call
 * rather than stored.
 */
package com.vk.im.engine.models.attaches

import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.content.MoneyRequest

/** A request for money attached to a message; its id and owner are the request's. */
data class AttachMoneyRequest(
    val request: MoneyRequest,
    override var localId: Int = 0,
    override var syncState: AttachSyncState = AttachSyncState.DONE
) : AttachWithId {

    override val id: Int
        get() = request.id

    override val ownerId: Int
        get() = request.ownerId

    /**
     * Gives a new instance with the same values that shares the same request object.
     */
    override fun copy(): AttachMoneyRequest = copy(localId = localId)

    override fun serializeTo(s: Serializer) {
        // Unlike the other attachments, the request is written first, before localId and
        // syncState, and CREATOR reads in that same order.
        s.writeStreamParcelable(request)
        s.writeInt(localId)
        s.writeInt(syncState.toInt())
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<AttachMoneyRequest>() {
            override fun createFromSerializer(s: Serializer) = AttachMoneyRequest(
                s.readStreamParcelable<MoneyRequest>(MoneyRequest::class.java.classLoader)!!,
                s.readInt(), AttachSyncState.fromInt(s.readInt()))
            override fun newArray(size: Int) = arrayOfNulls<AttachMoneyRequest>(size)
        }
    }
}
