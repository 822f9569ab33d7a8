/*
 * Wraps a user's existing message for editing. The editable fields start as copies of the
 * message's reply id, forwarded ids, body and attachments, and time must be given. Serialization
 * writes the original message first, and CREATOR reads it back first before the remaining fields.
 */
package com.vk.im.ui.components.msg_send

import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.attaches.AttachFakeFwd
import com.vk.im.engine.models.messages.MsgFromUser

data class MsgEdit(
        private val msg: MsgFromUser,
        override var replyVkId: Int? = msg.replyMsg?.vkId,
        override var fwdVkIds: List<Int> = msg.fwdMsgs.map { msg -> msg.vkId },
        override var body: CharSequence = msg.body,
        override var attaches: List<Attach> = buildAttaches(msg),
        override var time: Long
) : MsgToSend {

    init {
        msg.fwdMsgs
        msg.localId
    }

    override fun serializeTo(serializer: Serializer) {
        serializer.writeStreamParcelable(msg)
        super.serializeTo(serializer)
    }

    companion object {
        @JvmField
        val CREATOR: Serializer.Creator<MsgEdit> = object : Serializer.Creator<MsgEdit>() {
            override fun createFromSerializer(serializer: Serializer): MsgEdit {
                // Unlike MsgDraft, no local id is read after the time.
                return MsgEdit(
                        serializer.readStreamParcelable<MsgFromUser>(MsgFromUser::class.java.classLoader)!!,
                        serializer.readNullableInt(),
                        serializer.readIntArrayList()!!.toList(),
                        serializer.readString()!!,
                        serializer.readArrayList(Attach::class.java.classLoader)!!,
                        serializer.readLong()
                )
            }

            override fun newArray(size: Int): Array<MsgEdit?> = arrayOfNulls(size)
        }

        /**
         * Forwarded messages become one extra AttachFakeFwd at the end of the message's
         * attachments. For example, two attachments and three forwarded messages give a list of
         * three, and no forwarded messages leave the list unchanged.
         */
        private fun buildAttaches(msg: MsgFromUser): List<Attach> {
            val attaches = msg.attachList
            val fwdAttach = if (msg.fwdMsgs.isNotEmpty()) listOf(AttachFakeFwd(msg.fwdMsgs)) else emptyList()
            return attaches + fwdAttach
        }
    }
}
