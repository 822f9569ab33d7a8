package com.vk.dto.polls

import android.util.SparseArray
import com.vk.core.serialize.Serializer
import com.vk.dto.newsfeed.Owner

/**
 * A poll as an attachment holds it; syncTime is when it was last read from the server.
 * voterIds are the friends who voted; owners holds each voter's name and photo by id, null where
 * it is not known yet.
 */
class Poll(
    val id: Int = 0,
    val ownerId: Int = 0,
    val question: String = "",
    val syncTime: Long = 0L,
    private val voterIds: List<Int> = emptyList(),
    private val owners: SparseArray<Owner?>? = null
) : Serializer.StreamParcelableAdapter() {

    fun getVoterIds(): List<Int> = voterIds

    fun getOwners(): SparseArray<Owner?>? = owners

    override fun serializeTo(s: Serializer) {
        s.writeInt(id)
        s.writeInt(ownerId)
        s.writeString(question)
        s.writeLong(syncTime)
        s.writeInt(voterIds.size)
        voterIds.forEach { s.writeInt(it) }
        s.writeInt(owners?.size() ?: -1)
        for (i in 0 until (owners?.size() ?: 0)) {
            val owner = owners!!.valueAt(i)
            s.writeInt(owners.keyAt(i))
            s.writeString(owner?.name)
            s.writeString(owner?.photo)
        }
    }

    override fun equals(other: Any?) = other is Poll && id == other.id && ownerId == other.ownerId &&
            question == other.question && syncTime == other.syncTime && voterIds == other.voterIds

    override fun hashCode() = ((31 * id + ownerId) * 31 + question.hashCode()) * 31 + syncTime.hashCode()

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<Poll>() {
            override fun createFromSerializer(s: Serializer): Poll {
                val id = s.readInt()
                val ownerId = s.readInt()
                val question = s.readString() ?: ""
                val syncTime = s.readLong()
                val voterIds = List(s.readInt()) { s.readInt() }
                val ownersCount = s.readInt()
                val owners = if (ownersCount < 0) null else SparseArray<Owner?>(ownersCount)
                for (i in 0 until ownersCount) {
                    val uid = s.readInt()
                    val name = s.readString()
                    val photo = s.readString()
                    owners!!.put(uid, if (name == null) null else Owner(uid, name, photo))
                }
                return Poll(id, ownerId, question, syncTime, voterIds, owners)
            }
            override fun newArray(size: Int) = arrayOfNulls<Poll>(size)
        }
    }
}
