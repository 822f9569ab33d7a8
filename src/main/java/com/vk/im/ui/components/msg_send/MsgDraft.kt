/*
 * Holds a draft message to send, with its reply id, forwarded ids, body, attachments, time and
 * local id. A draft is built directly, from a stored DraftMsg, or from a Serializer through
 * CREATOR.
 */
package com.vk.im.ui.components.msg_send

import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.messages.DraftMsg

data class MsgDraft(
        override var replyVkId: Int? = null,
        override var fwdVkIds: List<Int> = emptyList(),
        override var body: CharSequence = "",
        override var attaches: List<Attach> = emptyList(),
        override var time: Long = 0,
        override val localId: Int = 0
) : MsgToSend {

    /**
     * The local id is not taken from the DraftMsg, so it stays 0.
     */
    constructor(msg: DraftMsg) : this(
            msg.replyVkId,
            msg.fwdVkIds,
            msg.body,
            msg.attachList,
            msg.time
    )

    companion object {
        @JvmField
        val CREATOR: Serializer.Creator<MsgDraft> = object : Serializer.Creator<MsgDraft>() {
            override fun createFromSerializer(serializer: Serializer): MsgDraft {
                // Fields are read in constructor order, ending with the local id, and must match
                // the order in which they were written. A null forwarded list, body or attachment
                // list throws here.
                return MsgDraft(
                        serializer.readNullableInt(),
                        serializer.readIntArrayList()!!.toList(),
                        serializer.readString()!!,
                        serializer.readArrayList(Attach::class.java.classLoader)!!,
                        serializer.readLong(),
                        serializer.readInt()
                )
            }

            override fun newArray(size: Int): Array<MsgDraft?> = arrayOfNulls(size)
        }
    }
}
