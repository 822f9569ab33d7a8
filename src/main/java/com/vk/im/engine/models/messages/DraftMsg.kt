/*
 * DraftMsg holds a draft's text, attachments, reply target and forwarded message ids. It
 * round-trips through a Serializer using matching write and read orders. One constructor builds a
 * draft from user content, stamping the current time and splitting nested messages by type.
 */
package com.vk.im.engine.models.messages

import com.vk.core.network.TimeProvider
import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.attaches.Attach

data class DraftMsg(
    val time: Long = 0,
    val body: String = "",
    val attachList: List<Attach> = emptyList(),
    val replyVkId: Int? = null,
    val fwdVkIds: List<Int> = emptyList()
) : Serializer.StreamParcelableAdapter() {
    /**
     * Only the first REPLY nested message becomes replyVkId. All FWD entries keep their order in
     * fwdVkIds, and other nested types are dropped.
     */
    constructor(content: WithUserContent) : this(
            time = TimeProvider.currentTime(),
            body = content.body,
            attachList = content.attachList,
            replyVkId = content.nestedList.firstOrNull { it.type == NestedMsg.Type.REPLY }?.vkId,
            fwdVkIds = content.nestedList.filter { it.type == NestedMsg.Type.FWD }.map { it.vkId })

    /**
     * The time is ignored here. For example, a body of "  " with no attachments, reply or forwards
     * counts as empty.
     */
    val isEmpty: Boolean get() = body.isBlank() && attachList.isEmpty() && replyVkId == null && fwdVkIds.isEmpty()
    val isNotEmpty: Boolean get() = !isEmpty

    /**
     * Reads mirror serializeTo's order. The reply id is read as a nullable int, so a draft without
     * a reply keeps a null replyVkId.
     */
    private constructor(parcel: Serializer) : this(
            time = parcel.readLong(),
            body = parcel.readString()!!,
            attachList = parcel.readArrayList(Attach::class.java.classLoader)!!,
            replyVkId = parcel.readNullableInt(),
            fwdVkIds = parcel.readIntArrayList()!!.toList())

    override fun serializeTo(s: Serializer) {
        s.writeLong(time)
        s.writeString(body)
        s.writeStreamParcelableList(attachList)
        s.writeNullableInt(replyVkId)
        s.writeIntList(fwdVkIds)
    }

    companion object {
        @JvmField
        val CREATOR: Serializer.Creator<DraftMsg> = object : Serializer.Creator<DraftMsg>() {
            override fun createFromSerializer(s: Serializer): DraftMsg {
                return DraftMsg(s)
            }

            override fun newArray(size: Int): kotlin.Array<DraftMsg?> {
                return arrayOfNulls(size)
            }
        }

        val empty = DraftMsg()
    }
}
