package com.vk.dto.polls

import com.vk.core.serialize.Serializer

/**
 * A poll as an attachment holds it; syncTime is when it was last read from the server.
 */
class Poll(
    val id: Int = 0,
    val ownerId: Int = 0,
    val question: String = "",
    val syncTime: Long = 0L
) : Serializer.StreamParcelableAdapter() {

    override fun serializeTo(s: Serializer) {
        s.writeInt(id)
        s.writeInt(ownerId)
        s.writeString(question)
        s.writeLong(syncTime)
    }

    override fun equals(other: Any?) = other is Poll && id == other.id && ownerId == other.ownerId &&
            question == other.question && syncTime == other.syncTime

    override fun hashCode() = ((31 * id + ownerId) * 31 + question.hashCode()) * 31 + syncTime.hashCode()

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<Poll>() {
            override fun createFromSerializer(s: Serializer) = Poll(s.readInt(), s.readInt(), s.readString() ?: "", s.readLong())
            override fun newArray(size: Int) = arrayOfNulls<Poll>(size)
        }
    }
}
