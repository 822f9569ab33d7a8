/*
 * Models a market product attached to a message: its identity, texts, price fields, album, sku and
 * a list of preview images. serializeTo and readFromSerializer share one field order, with price,
 * discountPercent, albumId and sku placed after linkUrl, and CREATOR rebuilds objects from that
 * stream. copy() goes through copyFrom. The preview properties offer previewImages to WithPreview
 * only as the fallback, while the primary list is always empty.
 */
package com.vk.im.engine.models.attaches

import android.os.Parcel
import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.ImageList

class AttachMarket : AttachWithId, WithPreview {
    override var localId = 0
    override var syncState = AttachSyncState.DONE
    override var id = 0
    private var titleText = ""
    var subtitle = ""
    override var ownerId = 0
    var price = 0
    var discountPercent = 0
    var albumId = 0
    var sku = ""
    var priceText = ""
    var previewImages = ImageList()
    var linkUrl = ""

    constructor()

    private constructor(s: Serializer) {
        readFromSerializer(s)
    }

    constructor(p: AttachMarket) {
        copyFrom(p)
    }

    override val attachType: Int
        get() = ownerId

    // Web link to the product page
    override val link: String
        get() = "https://vk.com/market?w=product$attachType" + "_" + id

    override var title: String
        get() = titleText
        set(title) {
            this.titleText = title
        }

    override fun isValid(): Boolean = super<AttachWithId>.isValid()

    /**
     * The reads must match serializeTo's write order. The int written from attachType is read back
     * into ownerId. Every string except sku goes through !!, so a null one throws, while a null
     * sku becomes an empty string.
     */
    private fun readFromSerializer(s: Serializer) {
        localId = s.readInt()
        syncState = AttachSyncState.fromInt(s.readInt())
        id = s.readInt()
        titleText = s.readString()!!
        subtitle = s.readString()!!
        ownerId = s.readInt()
        priceText = s.readString()!!
        val photos = s.readStreamParcelable<ImageList>(ImageList::class.java.classLoader)!!
        previewImages = photos
        linkUrl = s.readString()!!

        price = s.readInt()
        discountPercent = s.readInt()
        albumId = s.readInt()
        sku = s.readString() ?: ""
    }

    override fun serializeTo(s: Serializer) {
        s.writeInt(localId)
        s.writeInt(syncState.toInt())
        s.writeInt(id)
        s.writeString(titleText)
        s.writeString(subtitle)
        // attachType's getter returns ownerId, so this writes ownerId into the slot that
        // readFromSerializer reads as ownerId.
        s.writeInt(attachType)
        s.writeString(priceText)
        s.writeStreamParcelable(previewImages)
        s.writeString(linkUrl)
        s.writeInt(price)
        s.writeInt(discountPercent)
        s.writeInt(albumId)
        s.writeString(sku)
    }

    /**
     * previewImages takes the result of ImageList.copy(), while all other fields are plain
     * assignments. Those other fields are immutable strings and ints, so assigning them directly
     * leaves nothing shared that can change.
     */
    fun copyFrom(market: AttachMarket) {
        localId = market.localId
        syncState = market.syncState
        id = market.id
        titleText = market.titleText
        subtitle = market.subtitle
        ownerId = market.ownerId
        price = market.price
        discountPercent = market.discountPercent
        albumId = market.albumId
        sku = market.sku
        priceText = market.priceText
        previewImages = market.previewImages.copy()
        linkUrl = market.linkUrl
    }

    public override fun copy(): AttachMarket {
        return AttachMarket(this)
    }

    override fun isSyncDone(): Boolean = super<AttachWithId>.isSyncDone()

    override fun describeContents(): Int {
        return super<AttachWithId>.describeContents()
    }

    /**
     * Returns a new empty ImageList on every call, so stored images reach WithPreview only through
     * fallbackPreview.
     */
    override val primaryPreview: ImageList get() {
        return ImageList()
    }

    override val fallbackPreview: ImageList get() {
        return previewImages
    }

    /**
     * Delegates to WithPreview's default, which decides how primaryPreview and fallbackPreview
     * combine.
     */
    override val preview: ImageList get() {
        return super<WithPreview>.preview
    }

    /**
     * Answers from ImageList.hasImages() on the stored preview list.
     */
    fun hasPreviewImages(): Boolean {
        return previewImages.hasImages()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The class test is exact. attachType, compared below, returns ownerId, which keeps equals
        // in step with hashCode's use of ownerId.
        if (other?.javaClass != AttachMarket::class.java) return false

        other as AttachMarket

        if (localId != other.localId) return false
        if (syncState != other.syncState) return false
        if (id != other.id) return false
        if (titleText != other.titleText) return false
        if (subtitle != other.subtitle) return false
        if (attachType != other.attachType) return false
        if (price != other.price) return false
        if (discountPercent != other.discountPercent) return false
        if (albumId != other.albumId) return false
        if (sku != other.sku) return false
        if (priceText != other.priceText) return false
        if (previewImages != other.previewImages) return false
        if (linkUrl != other.linkUrl) return false

        return true
    }

    override fun hashCode(): Int {
        // Mixes the fields in the same order as equals. For example, localId 2 starts the result
        // at 2, and the next step gives 62 + syncState.hashCode(). albumId.hashCode() on an Int is
        // albumId itself, so it mixes just like the other ints.
        var result = localId
        result = 31 * result + syncState.hashCode()
        result = 31 * result + id
        result = 31 * result + titleText.hashCode()
        result = 31 * result + subtitle.hashCode()
        result = 31 * result + ownerId
        result = 31 * result + price
        result = 31 * result + discountPercent
        result = 31 * result + albumId.hashCode()
        result = 31 * result + sku.hashCode()
        result = 31 * result + priceText.hashCode()
        result = 31 * result + previewImages.hashCode()
        result = 31 * result + linkUrl.hashCode()
        return result
    }

    /**
     * Prints only identity and price text. The value labelled ownerId comes from attachType, which
     * returns ownerId.
     */
    override fun toString(): String {
        return "AttachMarket(" +
                "localId=$localId, " +
                "syncState=$syncState, " +
                "id=$id, " +
                "ownerId=$attachType, " +
                "priceText='$priceText')"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super<AttachWithId>.writeToParcel(dest, flags)
    }

    companion object {

        @JvmField
        val CREATOR: Serializer.Creator<AttachMarket> = object : Serializer.Creator<AttachMarket>() {
            override fun createFromSerializer(s: Serializer): AttachMarket {
                return AttachMarket(s)
            }

            override fun newArray(size: Int): Array<AttachMarket?> {
                return arrayOfNulls(size)
            }
        }
    }
}
