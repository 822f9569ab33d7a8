/*
 * Represents a chat title change message that holds the new title as text. The title is serialized
 * after the base Msg fields and deep-copied through copyFrom. Equality and hashing combine the
 * base Msg state with the title.
 */
package com.vk.im.engine.models.messages

import com.vk.core.serialize.Serializer

class MsgChatTitleUpdate() : Msg() {

    /**
     * Starts empty, so a fresh instance has a non-null title before readExtra or copyFrom fills
     * it.
     */
    var title = ""

    private constructor(serializer: Serializer) : this() {
        readFromParcel(serializer)
    }

    constructor(update: MsgChatTitleUpdate) : this() {
        copyFrom(update)
    }

    fun copyFrom(update: MsgChatTitleUpdate) {
        super.copyFrom(update)
        title = update.title
    }

    override fun readExtra(serializer: Serializer) {
        super.readExtra(serializer)
        // Must mirror writeExtra's order, base data first and then the title; a null string read
        // throws through the non-null assertion.
        title = serializer.readString()!!
    }

    override fun copy() = MsgChatTitleUpdate(this)

    override fun writeExtra(serializer: Serializer) {
        super.writeExtra(serializer)
        serializer.writeString(title)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MsgChatTitleUpdate) return false
        if (!super.equals(other)) return false
        if (title != other.title) return false
        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + title.hashCode()
        return result
    }

    override fun toString() = "MsgChatTitleUpdate(chatTitle='$title') ${super.toString()}"

    companion object {

        @JvmField
        val CREATOR = object : Serializer.Creator<MsgChatTitleUpdate>() {
            override fun createFromSerializer(serializer: Serializer) = MsgChatTitleUpdate(serializer)
            override fun newArray(size: Int) = arrayOfNulls<MsgChatTitleUpdate>(size)
        }
    }
}
