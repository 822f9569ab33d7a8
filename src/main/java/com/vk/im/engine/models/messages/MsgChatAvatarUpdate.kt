/*
 * A service message saying the chat photo changed, carrying the new photo's image list. The avatar
 * is appended after the base fields in the stream through writeExtra and read back in readExtra.
 * It is also taken over in copyFrom and takes part in equality and hashing.
 */
package com.vk.im.engine.models.messages

import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.ImageList

/** The chat's photo was changed. */
class MsgChatAvatarUpdate() : Msg() {

    var avatar: ImageList = ImageList()

    constructor(msg: MsgChatAvatarUpdate) : this() {
        copyFrom(msg)
    }

    private constructor(s: Serializer) : this() {
        readFromParcel(s)
    }

    override fun copyFrom(msg: Msg) {
        super.copyFrom(msg)
        // The avatar is taken through its copy() only when the source is of this type; for a
        // source of another Msg kind the current avatar stays.
        if (msg is MsgChatAvatarUpdate) avatar = msg.avatar.copy()
    }

    override fun readExtra(serializer: Serializer) {
        super.readExtra(serializer)
        // Read at the position writeExtra wrote it, right after the base fields; a null there
        // fails the assertion.
        avatar = serializer.readStreamParcelable(ImageList::class.java.classLoader)!!
    }

    override fun writeExtra(serializer: Serializer) {
        super.writeExtra(serializer)
        serializer.writeStreamParcelable(avatar)
    }

    override fun copy() = MsgChatAvatarUpdate(this)

    override fun equals(other: Any?) = this === other || other is MsgChatAvatarUpdate && super.equals(other) && avatar == other.avatar

    override fun hashCode() = 31 * super.hashCode() + avatar.hashCode()

    override fun toString() = "MsgChatAvatarUpdate(avatar=$avatar) ${super.toString()}"

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<MsgChatAvatarUpdate>() {
            override fun createFromSerializer(s: Serializer) = MsgChatAvatarUpdate(s)
            override fun newArray(size: Int) = arrayOfNulls<MsgChatAvatarUpdate>(size)
        }
    }
}
