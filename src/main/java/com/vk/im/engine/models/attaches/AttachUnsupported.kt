/*
 * Models an attachment that keeps only a local id, a sync state and a debug string. It serializes
 * those three values in a fixed order and rebuilds from a stream through the private constructor
 * that CREATOR calls. It copies through copyFrom, and equals and hashCode cover the same three
 * values.
 */
package com.vk.im.engine.models.attaches

import com.vk.core.serialize.Serializer

class AttachUnsupported : Attach {

    override var localId: Int = 0
    override var syncState: AttachSyncState = AttachSyncState.DONE

    private var priority: Int = 0
    private var debugInfo: String = ""

    override val attachType: Int
        get() = priority

    override val title: String
        get() = ""

    private constructor(s: Serializer) {
        readFromSerializer(s)
    }

    constructor(copy: AttachUnsupported) {
        copyFrom(copy)
    }

    /**
     * Only this constructor sets debugInfo directly; the other two take it from a stream or
     * another instance.
     */
    constructor(debug: String) {
        debugInfo = debug
    }

    /**
     * Must read in serializeTo's order, and a null debug string in the stream fails here with a
     * NullPointerException.
     */
    private fun readFromSerializer(s: Serializer) {
        localId = s.readInt()
        syncState = AttachSyncState.fromInt(s.readInt())

        debugInfo = s.readString()!!
    }

    override fun serializeTo(dst: Serializer) {
        dst.writeInt(localId)
        dst.writeInt(syncState.toInt())
        dst.writeString(debugInfo)
    }

    fun copyFrom(s: AttachUnsupported) {
        localId = s.localId
        syncState = s.syncState

        debugInfo = s.debugInfo
    }

    override fun copy(): AttachUnsupported = AttachUnsupported(this)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Compares the exact runtime classes instead of using an is check, so a null other gives
        // false here.
        if (other?.javaClass != javaClass) return false

        val that = other as AttachUnsupported

        if (localId != that.localId) return false
        if (syncState != that.syncState) return false
        if (debugInfo != that.debugInfo) return false

        return true
    }

    /**
     * Combines the same three fields that equals compares, each step multiplying by 31, so equal
     * instances hash alike.
     */
    override fun hashCode(): Int {
        var result = localId
        result = 31 * result + syncState.hashCode()
        result = 31 * result + debugInfo.hashCode()
        return result
    }

    override fun toString(): String = "AttachUnsupported(localId=$localId, syncState=$syncState, debug='$debugInfo')"

    companion object {

        @JvmField
        val CREATOR: Serializer.Creator<AttachUnsupported> = object : Serializer.Creator<AttachUnsupported>() {
            override fun createFromSerializer(s: Serializer): AttachUnsupported {
                return AttachUnsupported(s)
            }

            override fun newArray(size: Int): Array<AttachUnsupported?> {
                return arrayOfNulls(size)
            }
        }
    }
}
