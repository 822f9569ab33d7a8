/*
 * Wraps a poll as a message attachment, keeping a separate last-sync timestamp that defaults to
 * the poll's own sync time. New instances start in UPLOAD_REQUIRED unless a sync state is given.
 * withFields produces altered copies. serializeTo and the private Serializer constructor share the
 * field order localId, syncState, lastSyncTime, poll, while id and owner id are derived from the
 * poll again on every construction.
 */
package com.vk.im.engine.models.attaches

import com.vk.core.serialize.Serializer
import com.vk.dto.polls.Poll

class AttachPoll(
    override var localId: Int = 0,
    override var syncState: AttachSyncState = AttachSyncState.UPLOAD_REQUIRED,
    val poll: Poll,
    val lastSyncTime: Long = poll.syncTime
) : AttachWithId {
    override val id: Int = poll.id

    override val ownerId: Int = poll.ownerId

    override val title: String
        get() = ""

    constructor(other: AttachPoll) : this(
        localId = other.localId,
        syncState = other.syncState,
        poll = other.poll,
        lastSyncTime = other.lastSyncTime
    )

    /**
     * Named arguments run in the order written here, so the long is read before the poll, matching
     * serializeTo even though the primary constructor lists the poll first.
     */
    private constructor(s: Serializer) : this(
        localId = s.readInt(),
        syncState = AttachSyncState.fromInt(s.readInt()),
        lastSyncTime = s.readLong(),
        poll = s.readStreamParcelable(Poll::class.java.classLoader)!!
    )

    /**
     * Positional arguments follow the primary constructor order (localId, syncState, poll,
     * lastSyncTime). Any field left out keeps its current value.
     */
    fun withFields(
        localId: Int = this.localId,
        syncState: AttachSyncState = this.syncState,
        poll: Poll = this.poll,
        lastSyncTime: Long = this.lastSyncTime
    ): AttachPoll {
        return AttachPoll(localId, syncState, poll, lastSyncTime)
    }

    override fun copy(): Attach {
        return AttachPoll(this)
    }

    /**
     * id and ownerId are left out because both are derived from poll, which is compared.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AttachPoll) return false

        if (localId != other.localId) return false
        if (syncState != other.syncState) return false
        if (poll != other.poll) return false
        if (lastSyncTime != other.lastSyncTime) return false

        return true
    }

    override fun hashCode(): Int {
        var result = localId
        result = 31 * result + syncState.hashCode()
        result = 31 * result + poll.hashCode()
        result = 31 * result + lastSyncTime.hashCode()
        return result
    }

    override fun toString(): String {
        return "AttachPoll(localId=$localId, syncState=$syncState, poll=$poll, lastSyncTime=$lastSyncTime)"
    }

    override fun serializeTo(s: Serializer) {
        s.writeInt(localId)
        s.writeInt(syncState.toInt())
        s.writeLong(lastSyncTime)
        s.writeStreamParcelable(poll)
    }

    companion object {

        @JvmField
        val CREATOR: Serializer.Creator<AttachPoll> = object : Serializer.Creator<AttachPoll>() {
            override fun createFromSerializer(s: Serializer): AttachPoll? {
                return AttachPoll(s)
            }

            override fun newArray(size: Int): Array<AttachPoll?> {
                return arrayOfNulls(size)
            }
        }
    }
}
