/*
 * Wraps a list of nested messages as an attach that a Serializer writes and CREATOR rebuilds. Only
 * the list is serialized, so localId, syncState and ownerId go back to their defaults on each
 * read.
 */
package com.vk.im.engine.models.attaches

import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.messages.NestedMsg

data class AttachFakeFwd(
    val nestedMsgs: List<NestedMsg> = emptyList()
) : Attach {

    /**
     * This is declared in the class body, so the data class equals, hashCode and toString ignore
     * it, and they also ignore syncState and ownerId.
     */
    override var localId: Int = -1
    override var syncState: AttachSyncState = AttachSyncState.DONE
    override var ownerId: Int = -1
        private set

    /**
     * The !! throws NullPointerException if the stream holds a null list.
     */
    private constructor(serializer: Serializer) : this(
        serializer.readList<NestedMsg>(NestedMsg::class.java.classLoader)!!
    )

    override val title: String get() {
        return ""
    }

    override fun copy(): AttachFakeFwd {
        // Passes the same list instance, so the copy and this attach share it.
        return AttachFakeFwd(nestedMsgs = nestedMsgs)
    }

    override fun serializeTo(serializer: Serializer) {
        serializer.writeList(nestedMsgs)
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<AttachFakeFwd>() {
            override fun newArray(size: Int): Array<AttachFakeFwd?> {
                return arrayOfNulls(size)
            }

            override fun createFromSerializer(serializer: Serializer): AttachFakeFwd {
                return AttachFakeFwd(serializer)
            }
        }
    }
}
