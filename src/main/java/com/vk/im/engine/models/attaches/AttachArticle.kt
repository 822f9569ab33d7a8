/*
 * Describes an attached article and stores it through the Serializer. serializeTo and CREATOR must
 * keep the same field order, with localId first and the three flags last. A null string read back
 * fails on !!.
 */
package com.vk.im.engine.models.attaches

import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.ImageList

/**
 * An article attached to a message. Its text shows only when it has content; a banned, protected
 * or deleted article shows why not.
 */
data class AttachArticle(
    override var localId: Int = 0,
    override var syncState: AttachSyncState = AttachSyncState.DONE,
    override val id: Int = 0,
    override val ownerId: Int = 0,
    override val title: String = "",
    val url: String = "",
    val images: ImageList = ImageList(),
    val isBanned: Boolean = false,
    val isProtected: Boolean = false,
    val isDeleted: Boolean = false
) : AttachWithId {

    /**
     * False as soon as any of the three flags is set; for example, a deleted article that is not
     * banned still has no content.
     */
    val hasContent: Boolean
        get() = !isBanned && !isProtected && !isDeleted

    override val link: String
        get() = url

    /**
     * Calls the generated data-class copy with unchanged values, which gives a new instance that
     * shares the images object.
     */
    override fun copy(): AttachArticle = copy(localId = localId)

    override fun serializeTo(s: Serializer) {
        s.writeInt(localId)
        // syncState is written as its number and read back with fromInt.
        s.writeInt(syncState.toInt())
        s.writeInt(id)
        s.writeInt(ownerId)
        s.writeString(title)
        s.writeString(url)
        s.writeStreamParcelable(images)
        s.writeBoolean(isBanned)
        s.writeBoolean(isProtected)
        s.writeBoolean(isDeleted)
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<AttachArticle>() {
            override fun createFromSerializer(s: Serializer) = AttachArticle(
                s.readInt(), AttachSyncState.fromInt(s.readInt()), s.readInt(), s.readInt(),
                s.readString()!!, s.readString()!!, s.readStreamParcelable(ImageList::class.java.classLoader)!!,
                s.readBoolean(), s.readBoolean(), s.readBoolean())
            override fun newArray(size: Int) = arrayOfNulls<AttachArticle>(size)
        }
    }
}
