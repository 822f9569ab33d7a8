/*
 * Represents a gift of a sticker product by its product id and image list, writes them to a
 * Serializer, and rebuilds them through CREATOR. The id that AttachWithId requires is computed
 * from stickersProductId rather than stored, so the two always agree. copyFrom does the work for
 * both the copy constructor and copy(). readFrom must read in the order serializeTo writes:
 * localId, syncState, stickersProductId, imageList.
 */
package com.vk.im.engine.models.attaches

import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.ImageList

class AttachGiftStickersProduct() : AttachWithId {

    override var localId: Int = 0
    override var syncState: AttachSyncState = AttachSyncState.DONE
    /**
     * serializeTo never writes this and copyFrom never sets it, and its setter is private, so it
     * reads 0 on every instance built here.
     */
    override var ownerId: Int = 0
        private set
    var stickersProductId: Int = 0
    var imageList: ImageList = ImageList()

    private constructor(serializer: Serializer) : this() {
        readFrom(serializer)
    }

    constructor(base: AttachGiftStickersProduct) : this() {
        copyFrom(base)
    }

    private fun readFrom(s: Serializer) {
        localId = s.readInt()
        syncState = AttachSyncState.fromInt(s.readInt())
        stickersProductId = s.readInt()
        // A null image list in the stream makes this !! throw NullPointerException.
        imageList = s.readParcelable(ImageList::class.java.classLoader)!!
    }

    /**
     * This is a read-only view, so setting stickersProductId to 42 makes id return 42.
     */
    override val id: Int
        get() = stickersProductId

    fun copyFrom(product: AttachGiftStickersProduct) {
        localId = product.localId
        syncState = product.syncState
        stickersProductId = product.stickersProductId
        imageList = product.imageList.copy()
    }

    override val title: String get() {
        return "https://social.example"
    }

    override fun copy(): AttachGiftStickersProduct {
        return AttachGiftStickersProduct(base = this)
    }

    override fun serializeTo(serializer: Serializer) {
        // The order of these writes is the stream format. Moving one without moving the matching
        // read in readFrom shifts every later field.
        serializer.writeInt(localId)
        serializer.writeInt(syncState.toInt())
        serializer.writeInt(stickersProductId)
        serializer.writeParcelable(imageList)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as AttachGiftStickersProduct

        // ownerId is left out of this comparison and out of hashCode.
        if (localId != other.localId) return false
        if (syncState != other.syncState) return false
        if (stickersProductId != other.stickersProductId) return false
        if (imageList != other.imageList) return false

        return true
    }

    override fun hashCode(): Int {
        var result = localId
        result = 31 * result + syncState.hashCode()
        result = 31 * result + stickersProductId
        result = 31 * result + imageList.hashCode()
        return result
    }

    override fun toString(): String {
        return "AttachGiftStickersProduct(localId=$localId, syncState=$syncState, stickersProductId=$stickersProductId, imageList=$imageList)"
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<AttachGiftStickersProduct>() {
            override fun newArray(size: Int): Array<AttachGiftStickersProduct?> {
                return arrayOfNulls(size)
            }

            override fun createFromSerializer(serializer: Serializer): AttachGiftStickersProduct {
                return AttachGiftStickersProduct(serializer)
            }
        }
    }
}
