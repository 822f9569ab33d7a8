/*
 * Represents a deleted attachment through an attachment type number and a debug string. As a data
 * class, its generated equals, hashCode and toString use only the five constructor parameters.
 * serializeTo writes those five values in declaration order.
 */
package com.vk.im.engine.models.attaches

import android.annotation.SuppressLint
import com.vk.core.serialize.Serializer

@SuppressLint("ParcelCreator")
data class AttachDeleted(override var localId: Int = 0,
                         override var syncState: AttachSyncState = AttachSyncState.DONE,
                         override var ownerId: Int = 0,
                         val type: Int,
                         val debug: String) : Attach {

    /**
     * Declared outside the constructor, so the data class methods ignore it.
     */
    override val title: String = ""

    /**
     * Kotlin evaluates arguments in the order they are written, so the reads happen in the same
     * order serializeTo writes the fields.
     */
    private constructor(s: Serializer) : this(localId = s.readInt(),
            syncState = AttachSyncState.fromInt(s.readInt()),
            ownerId = s.readInt(),
            type = s.readInt(),
            debug = s.readString()!!)

    constructor(deleted: AttachDeleted) : this(localId = deleted.localId,
            syncState = deleted.syncState,
            ownerId = deleted.ownerId,
            type = deleted.type,
            debug = deleted.debug)

    override fun serializeTo(s: Serializer) {
        s.writeInt(localId)
        s.writeInt(syncState.toInt())
        s.writeInt(ownerId)
        s.writeInt(type)
        s.writeString(debug)
    }

    override fun copy() = AttachDeleted(this)

    companion object {
        @JvmField
        val CREATOR: Serializer.Creator<AttachDeleted> = object : Serializer.Creator<AttachDeleted>() {
            override fun createFromSerializer(s: Serializer): AttachDeleted {
                return AttachDeleted(s)
            }

            override fun newArray(size: Int): Array<AttachDeleted?> {
                return arrayOfNulls(size)
            }
        }
    }
}
