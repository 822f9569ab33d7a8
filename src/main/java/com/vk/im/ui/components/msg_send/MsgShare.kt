/*
 * A message to send built from shared content, carrying the MsgToSend fields plus a private
 * instant flag. writeTo writes the base fields through super and then appends the flag. CREATOR
 * reads the values back in constructor order and finishes with instant.
 */
package com.vk.im.ui.components.msg_send

import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.attaches.Attach

data class MsgShare(
        override val replyVkId: Int? = null,
        override val fwdVkIds: List<Int> = emptyList(),
        override val body: CharSequence = "",
        override val attaches: List<Attach> = emptyList(),
        override val time: Long = 0,
        override val localId: Int = 0,
        private val instant: Boolean = false) : MsgToSend {

    override fun writeTo(s: Serializer) {
        super.writeTo(s)
        // Instant is written after the base fields, so CREATOR must read it last.
        s.writeBoolean(instant)
    }

    companion object {
        @JvmField
        val CREATOR: Serializer.Creator<MsgShare> = object : Serializer.Creator<MsgShare>() {

            override fun createFromSerializer(s: Serializer): MsgShare {
                val vkId = s.readNullableInt()
                // Each `!!` throws NullPointerException if the stream holds null for forward ids,
                // body or attaches.
                val fwdIds = s.readIntArrayList()!!.toList()
                val body = s.readString()!!
                val attaches = s.readArrayList<Attach>(Attach::class.java.classLoader)!!
                val time = s.readLong()
                // This value is passed on as localId, since constructor arguments are matched by
                // position.
                val type = s.readInt()
                val instant = s.readBoolean()
                return MsgShare(vkId, fwdIds, body, attaches, time, type, instant)
            }

            override fun newArray(size: Int): Array<MsgShare?> {
                return arrayOfNulls(size)
            }
        }
    }
}
