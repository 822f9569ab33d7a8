/*
 * Carries a dialog id, a last message id, an unread count and a service URL, and streams them
 * through Serializer. serializeTo writes three ints then a string, and the private constructor
 * used by CREATOR reads them back in that order. Equality and hashing cover all four fields.
 */
package com.vk.im.engine.models.dialogs

import com.vk.core.serialize.Serializer

class BusinessNotifyInfo(
    val dialogId: Int,
    val lastMsgVkId: Int,
    val countUnread: Int,
    val serviceUrl: String,
) : Serializer.StreamParcelableAdapter() {
    override fun serializeTo(s: Serializer) {
        s.writeInt(dialogId)
        s.writeInt(lastMsgVkId)
        s.writeInt(countUnread)
        s.writeString(serviceUrl)
    }

    /**
     * The arguments are read left to right to match serializeTo. The !! throws
     * NullPointerException if readString yields null, so a stream with a null string in that
     * position fails here.
     */
    private constructor(s: Serializer) : this(s.readInt(), s.readInt(), s.readInt(), s.readString()!!)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BusinessNotifyInfo) return false

        if (dialogId != other.dialogId) return false
        if (lastMsgVkId != other.lastMsgVkId) return false
        if (countUnread != other.countUnread) return false
        if (serviceUrl != other.serviceUrl) return false

        return true
    }

    override fun hashCode(): Int {
        var result = dialogId
        result = 31 * result + lastMsgVkId
        result = 31 * result + countUnread
        result = 31 * result + serviceUrl.hashCode()
        return result
    }

    override fun toString(): String {
        return "BusinessNotifyInfo(dialogId=$dialogId, lastMsgVkId=$lastMsgVkId, countUnread=$countUnread, serviceUrl=$serviceUrl)"
    }


    companion object {
        @JvmField
        val CREATOR: Serializer.Creator<BusinessNotifyInfo> = object : Serializer.Creator<BusinessNotifyInfo>() {
            override fun createFromSerializer(s: Serializer) = BusinessNotifyInfo(s)
            override fun newArray(size: Int) = arrayOfNulls<BusinessNotifyInfo>(size)
        }
    }
}
