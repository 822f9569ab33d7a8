/*
 * Base class of every message kind: it owns the fields that all messages share and fixes how they
 * are copied, serialized, compared and hashed, while subclasses append their own content.
 * Serialization is a template: serializeTo writes the common fields in a set order and then calls
 * writeExtra, and readFromParcel reads them back in that same order before it calls readExtra, so
 * a subclass's fields always follow the base ones in the stream. copyFrom works the same way, with
 * each subclass calling super first. Subclass constructors that take a Serializer call
 * readFromParcel, and the CREATOR objects rebuild instances through those constructors.
 */
package com.vk.im.engine.models.messages

import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.MemberType
import com.vk.im.engine.models.Weight
import com.vk.im.engine.models.WithExpired
import com.vk.im.engine.models.WithLocalId
import com.vk.im.engine.models.WithWeight

/**
 * A message of a dialog: what every kind of message holds (ids, time, sender, flags, sync state).
 * Subclasses add their own content through [readExtra]/[writeExtra] and [copyFrom].
 */
abstract class Msg() : Serializer.StreamParcelableAdapter(), WithLocalId, WithWeight, WithExpired, WithFrom {

    /**
     * Id of the message in local storage; isValid requires it to be positive, so a message still
     * holding 0 is invalid.
     */
    override var localId: Int = 0
    /**
     * Server id; 0 (EMPTY_ID) or below means the server has not assigned one yet, which is what
     * hasNoVkId checks.
     */
    var vkId: Int = 0
    var dialogId: Int = 0
    /** The message's number inside its conversation. */
    var cnvMsgId: Int = 0
    var randomId: Int = 0
    override var time: Long = 0L
    var weight: Weight = Weight(0)
    override var from: Member = Member()
    var isIncoming: Boolean = false
    var isImportant: Boolean = false
    var isHidden: Boolean = false
    var isEdited: Boolean = false
    var syncState: MsgSyncState = MsgSyncState.DONE
    var hasSpaceBefore: Boolean = false
    var hasSpaceAfter: Boolean = false
    /** Seconds a disappearing message lives once read; 0 for a plain message. */
    var expireTtl: Int = 0
    var deleteTtl: Int = 0
    var isExpired: Boolean = false
    var isSilent: Boolean = false
    var phaseId: Int = 0

    /**
     * The inherited id property reports the server id, not localId, so a message the server does
     * not know yet reports 0 or below here.
     */
    override val id: Int
        get() = vkId

    override fun isValid(): Boolean = localId > 0

    val isOutgoing: Boolean
        get() = !isIncoming

    /** The member that sent it, as the kind and id pair stored with the message. */
    fun getFromMemberKey(): MemberType = from.type

    fun isFrom(member: Member): Boolean = from == member

    fun isFrom(type: MemberType, id: Int): Boolean = from.type == type && from.id == id

    fun isSentBy(member: Member): Boolean = isFrom(member)

    /**
     * Treats negative ids like EMPTY_ID, so both -3 and 0 count as having no server id.
     */
    fun hasNoVkId(): Boolean = vkId <= 0

    fun hasVkId(): Boolean = !hasNoVkId()

    /**
     * Any state other than DONE counts as syncing, SENDING and EDITING included.
     */
    fun isSyncing(): Boolean = syncState != MsgSyncState.DONE

    fun isSending(): Boolean = syncState == MsgSyncState.SENDING

    fun isEditing(): Boolean = syncState == MsgSyncState.EDITING

    /**
     * True when either timer is set; with expireTtl 0 and deleteTtl 60 the message is expirable.
     */
    fun isExpirable(): Boolean = expireTtl > 0 || deleteTtl > 0

    /** vkId when it has one, else the local id. */
    fun getVkIdOrLocalId(): Int = if (hasNoVkId()) localId else vkId

    /**
     * Copies every common field from msg into this object; weight and from are built anew from
     * msg's values instead of being assigned, while the rest are plain values.
     */
    open fun copyFrom(msg: Msg) {
        localId = msg.localId
        vkId = msg.vkId
        dialogId = msg.dialogId
        cnvMsgId = msg.cnvMsgId
        randomId = msg.randomId
        time = msg.time
        weight = Weight(msg.weight)
        from = Member(msg.from)
        isIncoming = msg.isIncoming
        isImportant = msg.isImportant
        isHidden = msg.isHidden
        isEdited = msg.isEdited
        syncState = msg.syncState
        hasSpaceBefore = msg.hasSpaceBefore
        hasSpaceAfter = msg.hasSpaceAfter
        expireTtl = msg.expireTtl
        deleteTtl = msg.deleteTtl
        isExpired = msg.isExpired
        isSilent = msg.isSilent
        phaseId = msg.phaseId
    }

    /**
     * Each subclass returns a new instance of its own type, filled in through copyFrom.
     */
    abstract fun copy(): Msg

    /**
     * Final so that subclasses cannot reorder the common fields and can only add to the tail
     * through writeExtra. A field added here must be read at the same position in readFromParcel,
     * or every value after it is read misaligned.
     */
    final override fun serializeTo(s: Serializer) {
        s.writeInt(localId)
        s.writeInt(vkId)
        s.writeInt(dialogId)
        s.writeInt(cnvMsgId)
        s.writeInt(randomId)
        s.writeLong(time)
        s.writeLong(weight.value)
        s.writeStreamParcelable(from)
        s.writeBoolean(isIncoming)
        s.writeBoolean(isImportant)
        s.writeBoolean(isHidden)
        s.writeBoolean(isEdited)
        // The sync state is written as its int code and comes back through MsgSyncState.fromInt.
        s.writeInt(syncState.state)
        s.writeBoolean(hasSpaceBefore)
        s.writeBoolean(hasSpaceAfter)
        s.writeInt(expireTtl)
        s.writeInt(deleteTtl)
        s.writeBoolean(isExpired)
        s.writeBoolean(isSilent)
        s.writeInt(phaseId)
        writeExtra(s)
    }

    /** Reads what [serializeTo] wrote, in the same order. */
    fun readFromParcel(s: Serializer) {
        localId = s.readInt()
        vkId = s.readInt()
        dialogId = s.readInt()
        cnvMsgId = s.readInt()
        randomId = s.readInt()
        time = s.readLong()
        weight = Weight(s.readLong())
        // The non-null assertion throws if the stream holds a null where this position expects a
        // member.
        from = s.readStreamParcelable(Member::class.java.classLoader)!!
        isIncoming = s.readBoolean()
        isImportant = s.readBoolean()
        isHidden = s.readBoolean()
        isEdited = s.readBoolean()
        syncState = MsgSyncState.fromInt(s.readInt())
        hasSpaceBefore = s.readBoolean()
        hasSpaceAfter = s.readBoolean()
        expireTtl = s.readInt()
        deleteTtl = s.readInt()
        isExpired = s.readBoolean()
        isSilent = s.readBoolean()
        phaseId = s.readInt()
        readExtra(s)
    }

    /**
     * Same as readFromParcel.
     */
    fun readFrom(s: Serializer) = readFromParcel(s)

    /**
     * Empty in the base class; overrides call super first so that fields from any class in between
     * keep their place in the stream.
     */
    protected open fun readExtra(serializer: Serializer) {
    }

    protected open fun writeExtra(serializer: Serializer) {
    }

    /**
     * Compares every common field, so a copy made by copy() equals its source; subclasses add
     * their own fields on top of this.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Msg) return false
        return localId == other.localId && vkId == other.vkId && dialogId == other.dialogId &&
            cnvMsgId == other.cnvMsgId && randomId == other.randomId && time == other.time &&
            weight == other.weight && from == other.from && isIncoming == other.isIncoming &&
            isImportant == other.isImportant && isHidden == other.isHidden && isEdited == other.isEdited &&
            syncState == other.syncState && hasSpaceBefore == other.hasSpaceBefore &&
            hasSpaceAfter == other.hasSpaceAfter && expireTtl == other.expireTtl && deleteTtl == other.deleteTtl &&
            isExpired == other.isExpired && isSilent == other.isSilent && phaseId == other.phaseId
    }

    /**
     * Hashes only a subset of the fields that equals compares, so equal messages still get equal
     * hashes, while messages that differ only in flags or weight share a hash.
     */
    override fun hashCode(): Int {
        var result = localId
        result = 31 * result + vkId
        result = 31 * result + dialogId
        result = 31 * result + time.hashCode()
        result = 31 * result + from.hashCode()
        result = 31 * result + syncState.hashCode()
        return result
    }

    override fun toString(): String =
        "Msg(localId=$localId, vkId=$vkId, dialogId=$dialogId, cnvMsgId=$cnvMsgId, time=$time, from=$from, " +
            "isIncoming=$isIncoming, syncState=$syncState, weight=$weight)"

    /**
     * EMPTY_ID is 0, a value that hasNoVkId treats as having no server id.
     */
    companion object {
        /** The server id of a message the server does not know yet. */
        const val EMPTY_ID = 0
    }
}
