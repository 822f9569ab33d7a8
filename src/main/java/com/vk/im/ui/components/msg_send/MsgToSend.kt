/*
 * Defines a message ready to go out and how it is serialized. writeTo writes the fields in a fixed
 * order, serializeTo reuses it, and writeToParcel wraps the Serializer bytes in a parcel.
 */
package com.vk.im.ui.components.msg_send

import android.os.Parcel
import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.attaches.Attach

/**
 * Represents a message which we are going to send (a draft, a share or an edit).
 * Written in this order: reply id, forward ids, body, attaches, time, local id; the implementers'
 * creators read it back in the same order.
 */
interface MsgToSend : Serializer.StreamParcelable {
    val replyVkId: Int?
    val fwdVkIds: List<Int>
    val body: CharSequence
    val attaches: List<Attach>
    val time: Long
    /**
     * Zero unless an implementer overrides it.
     */
    val localId: Int
        get() = 0

    fun writeTo(s: Serializer) {
        s.writeNullableInt(replyVkId)
        s.writeIntList(fwdVkIds)
        s.writeString(body.toString())
        s.writeList(attaches)
        s.writeLong(time)
        s.writeInt(localId)
    }

    override fun serializeTo(s: Serializer) = writeTo(s)

    override fun describeContents(): Int = 0

    /**
     * The whole object becomes one byte array in the parcel.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeByteArray(Serializer.marshall(this))
}
