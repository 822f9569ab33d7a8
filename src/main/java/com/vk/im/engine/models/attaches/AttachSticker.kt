/*
 * Models a sticker attachment made of an id, a product id, a Sticker and a referrer string, plus
 * the local id and sync state that attachments carry. Instances are written to a Serializer and
 * read back from it in one fixed field order, and the companion CREATOR rebuilds them through the
 * private stream constructor. copy() goes through the copy constructor into copyFrom. equals and
 * hashCode both cover all six stored fields.
 */
package com.vk.im.engine.models.attaches

import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.ImageList
import com.vk.im.engine.models.Sticker
import com.vk.im.engine.models.y.StickerReferrer

class AttachSticker : AttachWithId, WithPreview {
    override var localId: Int = 0
    override var syncState: AttachSyncState = AttachSyncState.DONE

    override val attachType: Int = 0
    override var id: Int = 0

    var productId: Int = 0
    var sticker: Sticker = Sticker()
    var referrer: String = StickerReferrer.emptyReferrer()

    override val title: String
        get() = ""

    override val primaryPreview: ImageList
        get() = ImageList()

    /**
     * The fallback preview comes from the sticker's images with background, while primaryPreview
     * returns a new empty ImageList on each access.
     */
    override val fallbackPreview: ImageList
        get() = sticker.defaultImagesWithBg

    constructor()

    constructor(id: Int, productId: Int, sticker: Sticker, referrer: String) {
        this.id = id
        this.productId = productId
        this.sticker = sticker
        this.referrer = referrer
    }

    private constructor(s: Serializer) {
        readFromSerializer(s)
    }

    constructor(s: AttachSticker) {
        copyFrom(s)
    }

    /**
     * Reads the fields in exactly the order serializeTo writes them, so a change to one method
     * must be mirrored in the other. A null sticker or referrer in the stream fails here with a
     * NullPointerException.
     */
    private fun readFromSerializer(s: Serializer) {
        localId = s.readInt()
        syncState = AttachSyncState.fromInt(s.readInt())

        id = s.readInt()
        productId = s.readInt()
        sticker = s.readStreamParcelable<Sticker>(Sticker::class.java.classLoader)!!
        referrer = s.readString()!!
    }

    override fun serializeTo(dst: Serializer) {
        dst.writeInt(localId)
        dst.writeInt(syncState.toInt())

        dst.writeInt(id)
        dst.writeInt(productId)
        dst.writeStreamParcelable(sticker)
        dst.writeString(referrer)
    }

    /**
     * Overwrites every stored field of this instance with the source's values, so the copy
     * constructor needs no other setup.
     */
    fun copyFrom(s: AttachSticker) {
        localId = s.localId
        syncState = s.syncState

        id = s.id
        productId = s.productId
        // Assigns the result of sticker.copy() instead of taking the source's own reference.
        sticker = s.sticker.copy()
        referrer = s.referrer
    }

    override fun copy(): AttachSticker = AttachSticker(this)

    override fun toString(): String = "AttachSticker(localId=$localId, syncState=$syncState, id=$id, productId=$productId, sticker=$sticker, referrer='$referrer')"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AttachSticker) return false

        if (localId != other.localId) return false
        if (syncState != other.syncState) return false
        if (id != other.id) return false
        if (productId != other.productId) return false
        if (sticker != other.sticker) return false
        if (referrer != other.referrer) return false

        return true
    }

    /**
     * Folds the same fields that equals compares, using a multiplier of 31, so equal attachments
     * get equal hashes.
     */
    override fun hashCode(): Int {
        var result = localId
        result = 31 * result + syncState.hashCode()
        result = 31 * result + id
        result = 31 * result + productId
        result = 31 * result + sticker.hashCode()
        result = 31 * result + referrer.hashCode()
        return result
    }

    companion object {

        @JvmField
        val CREATOR: Serializer.Creator<AttachSticker> = object : Serializer.Creator<AttachSticker>() {
            override fun createFromSerializer(s: Serializer): AttachSticker {
                return AttachSticker(s)
            }

            override fun newArray(size: Int): Array<AttachSticker?> = arrayOfNulls(size)
        }
    }
}
