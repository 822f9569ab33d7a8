/*
 * Holds a call attachment: call state, initiator and receiver members, duration and whether the
 * call was answered, plus the common attachment ids. serializeTo and the private Serializer
 * constructor behind CREATOR must keep the same field order, and the two members travel as stream
 * parcelables. copy goes through copyFrom, and equals and hashCode cover every stored field.
 */
package com.vk.im.engine.models.attaches

import android.annotation.SuppressLint
import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.CallState
import com.vk.im.engine.models.Member

@SuppressLint("ParcelCreator")
class AttachCall() : Attach {

    override var localId = 0
    override var syncState = AttachSyncState.DONE
    override var ownerId = 0
    var state = CallState.DONE
    /**
     * Declared as a val with a constant value, so every call attachment reports an empty title.
     */
    override val title: String = ""
    var initiator: Member = Member()
    var receiver: Member = Member()
    var duration = 0
    var answered = false

    private constructor(s: Serializer) : this() {
        readFields(s)
    }

    constructor(call: AttachCall) : this() {
        copyFrom(call)
    }

    /**
     * Reads in the same order serializeTo writes: ids, state as its id, both members, then
     * duration and answered.
     */
    private fun readFields(s: Serializer) {
        localId = s.readInt()
        syncState = AttachSyncState.fromInt(s.readInt())
        ownerId = s.readInt()
        state = CallState.fromId(s.readInt())
        // Member's class loader is passed so the stream parcelable can be rebuilt as a Member; the
        // !! throws if the stream yields null here.
        initiator = s.readStreamParcelable(Member::class.java.classLoader)!!
        receiver = s.readStreamParcelable(Member::class.java.classLoader)!!
        duration = s.readInt()
        answered = s.readBoolean()
    }

    override fun serializeTo(s: Serializer) {
        s.writeInt(localId)
        s.writeInt(syncState.toInt())
        s.writeInt(ownerId)
        s.writeInt(state.id)
        s.writeStreamParcelable(initiator)
        s.writeStreamParcelable(receiver)
        s.writeInt(duration)
        s.writeBoolean(answered)
    }

    override fun copy(): AttachCall {
        return AttachCall(this)
    }

    fun copyFrom(call: AttachCall) {
        localId = call.localId
        syncState = call.syncState
        ownerId = call.ownerId
        state = call.state
        // Both members come from Member.copy() and do not share the source's references.
        initiator = call.initiator.copy()
        receiver = call.receiver.copy()
        duration = call.duration
        answered = call.answered
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The is check also rejects null before the smart cast to AttachCall.
        if (other !is AttachCall) return false

        if (localId != other.localId) return false
        if (syncState != other.syncState) return false
        if (ownerId != other.ownerId) return false
        if (state != other.state) return false
        if (initiator != other.initiator) return false
        if (receiver != other.receiver) return false
        if (duration != other.duration) return false
        if (answered != other.answered) return false

        return true
    }

    override fun hashCode(): Int {
        var result = localId
        result = 31 * result + syncState.hashCode()
        result = 31 * result + ownerId
        result = 31 * result + state.hashCode()
        result = 31 * result + initiator.hashCode()
        result = 31 * result + receiver.hashCode()
        result = 31 * result + duration.hashCode()
        // Hashes answered as 1 or 0; toString leaves answered out.
        result = 31 * result + (if (answered) 1 else 0)
        return result
    }

    override fun toString() = "AttachCall(" +
            "localId=$localId, " +
            "syncState=$syncState, " +
            "ownerId=$ownerId, " +
            "state=$state, " +
            "initiator=$initiator, " +
            "receiver=$receiver, " +
            "duration=$duration)"

    companion object {
        @JvmField
        val CREATOR: Serializer.Creator<AttachCall> = object : Serializer.Creator<AttachCall>() {
            override fun createFromSerializer(s: Serializer): AttachCall {
                return AttachCall(s)
            }
            override fun newArray(size: Int): Array<AttachCall?> {
                return arrayOfNulls(size)
            }
        }
    }
}
