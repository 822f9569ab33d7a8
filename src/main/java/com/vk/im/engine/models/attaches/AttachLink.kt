/*
 * Models a link attachment: a url with title, description, site name, a preview image list and
 * ratio, a button definition, a target, and optional Amp, Article and Product parts. The link
 * supplies a cache url picked from the article or the Amp. Its preview comes only from the
 * fallback side, since the primary preview is always empty. Copies share the nested objects with
 * their source. The Serializer constructor must read fields in the same order serializeTo writes
 * them.
 */
package com.vk.im.engine.models.attaches

import com.vk.core.serialize.Serializer
import com.vk.dto.articles.Article
import com.vk.im.engine.models.ButtonActionType
import com.vk.im.engine.models.ImageList
import com.vk.im.engine.models.LinkTarget

/**
 * Attachment describing a link
 */
class AttachLink : Attach, WithCacheUrl, WithPreview {

    override var localId = 0

    override var syncState: AttachSyncState = AttachSyncState.DONE

    /**
     * Fixed at zero and not part of the stream, equality or hash.
     */
    override val ownerId: Int = 0


    var url: String = ""

    /**
     * The title reported through Attach is the url; linkTitle holds the separate link title text.
     */
    override val title: String
        get() = url

    var linkTitle: String = ""

    var description: String = ""

    var siteName: String = ""

    var previewImageList = ImageList()

    var previewRatio: Float = 0.toFloat()

    /**
     * A fresh empty list on every read, so previews always fall back to previewImageList.
     */
    override val primaryPreview: ImageList
        get() = ImageList()

    /**
     * Wraps previewImageList in a new ImageList on each access.
     */
    override val fallbackPreview: ImageList
        get() = ImageList(previewImageList)

    var buttonText: String = ""

    var buttonActionType: ButtonActionType = ButtonActionType.OPEN_URL

    var buttonUrl: String = ""

    var buttonActionGroupId: Int = 0

    var target = LinkTarget.DEFAULT

    var amp: Amp? = null

    var article: Article? = null

    var product: Product? = null

    /**
     * True only when product exists and its merchant is non-null and not Merchant.NONE.
     */
    val hasMerchant: Boolean
        get() = product?.merchant != null && product?.merchant != Merchant.NONE

    /**
     * Uses article.cacheUrl only when article.hasCacheUrl is true, otherwise amp.url, and returns
     * an empty string if the chosen value is null. With no article and an Amp whose url is "x",
     * the result is "x".
     */
    override val cacheUrl: String
        get() = (if (article?.hasCacheUrl == true) article?.cacheUrl else amp?.url) ?: ""

    val hasPreviewImages: Boolean
        get() = previewImageList.hasImages

    /**
     * Equivalent to amp != null; hasArticle below does the same for article.
     */
    val hasAmp: Boolean
        get() = amp?.let { true } ?: false

    val hasArticle: Boolean
        get() = article?.let { true } ?: false

    constructor()

    /**
     * Reads in the same sequence serializeTo writes. The button action type and target come back
     * from ints through fromInt and fromTypeAsInt. The last three parcelables are nullable and
     * read without assertion, unlike the strings and the preview list.
     */
    private constructor(s: Serializer) {
        localId = s.readInt()
        syncState = AttachSyncState.fromInt(s.readInt())
        url = s.readString()!!
        linkTitle = s.readString()!!
        description = s.readString()!!
        siteName = s.readString()!!
        previewImageList = s.readParcelable(ImageList::class.java.classLoader)!!
        previewRatio = s.readFloat()
        buttonText = s.readString()!!
        buttonActionType = ButtonActionType.fromInt(s.readInt())
        buttonUrl = s.readString()!!
        buttonActionGroupId = s.readInt()
        target = LinkTarget.fromTypeAsInt(s.readInt())
        amp = s.readParcelable(Amp::class.java.classLoader)
        article = s.readParcelable(Article::class.java.classLoader)
        product = s.readParcelable(Product::class.java.classLoader)
    }

    constructor(copyFrom: AttachLink) {
        this.copyFrom(copyFrom)
    }

    /**
     * Sets only the url; every other field keeps its default.
     */
    constructor(url: String) {
        this.url = url
    }

    /**
     * Assigns previewImageList, amp, article and product by reference, so the copy and the source
     * share those objects. Changing one through a mutable member shows up in the other.
     */
    fun copyFrom(from: AttachLink) {
        this.localId = from.localId
        this.syncState = from.syncState
        this.url = from.url
        this.linkTitle = from.linkTitle
        this.description = from.description
        this.siteName = from.siteName
        this.previewImageList = from.previewImageList
        this.previewRatio = from.previewRatio
        this.buttonText = from.buttonText
        this.buttonActionType = from.buttonActionType
        this.buttonUrl = from.buttonUrl
        this.buttonActionGroupId = from.buttonActionGroupId
        this.target = from.target
        this.amp = from.amp
        this.article = from.article
        this.product = from.product
    }

    override fun copy(): AttachLink {
        return AttachLink(this)
    }

    /**
     * Enums are written as ints, buttonActionType.id and target.typeAsInt, and they must map back
     * through the matching fromInt calls on read. amp, article and product may be written as null.
     */
    override fun serializeTo(s: Serializer) {
        s.writeInt(localId)
        s.writeInt(syncState.toInt())
        s.writeString(url)
        s.writeString(linkTitle)
        s.writeString(description)
        s.writeString(siteName)
        s.writeParcelable(previewImageList)
        s.writeFloat(previewRatio)
        s.writeString(buttonText)
        s.writeInt(buttonActionType.id)
        s.writeString(buttonUrl)
        s.writeInt(buttonActionGroupId)
        s.writeInt(target.typeAsInt)
        s.writeParcelable(amp)
        s.writeParcelable(article)
        s.writeParcelable(product)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Compares runtime classes instead of using an is check, so only objects whose class
        // matches exactly count as equal. The cast on the next line then cannot fail.
        if (javaClass != other?.javaClass) return false

        other as AttachLink
        if (localId != other.localId) return false
        if (syncState != other.syncState) return false
        if (url != other.url) return false
        if (linkTitle != other.linkTitle) return false
        if (description != other.description) return false
        if (siteName != other.siteName) return false
        if (previewImageList != other.previewImageList) return false
        if (previewRatio != other.previewRatio) return false
        if (buttonText != other.buttonText) return false
        if (buttonActionType != other.buttonActionType) return false
        if (buttonUrl != other.buttonUrl) return false
        if (buttonActionGroupId != other.buttonActionGroupId) return false
        if (target != other.target) return false
        if (amp != other.amp) return false
        if (article != other.article) return false
        if (product != other.product) return false

        return true
    }

    override fun hashCode(): Int {
        var result = localId
        result = 31 * result + syncState.hashCode()
        result = 31 * result + url.hashCode()
        result = 31 * result + linkTitle.hashCode()
        result = 31 * result + description.hashCode()
        result = 31 * result + siteName.hashCode()
        result = 31 * result + previewImageList.hashCode()
        result = 31 * result + previewRatio.hashCode()
        result = 31 * result + buttonText.hashCode()
        result = 31 * result + buttonActionType.hashCode()
        result = 31 * result + buttonUrl.hashCode()
        result = 31 * result + buttonActionGroupId
        result = 31 * result + target.hashCode()
        // Null nested parts contribute zero, keeping the hash consistent with equals comparing
        // them as nullable values.
        result = 31 * result + (amp?.hashCode() ?: 0)
        result = 31 * result + (article?.hashCode() ?: 0)
        result = 31 * result + (product?.hashCode() ?: 0)
        return result
    }

    /**
     * Prints only the ids, state, button action and target; url, titles and nested parts are
     * omitted.
     */
    override fun toString(): String {
        return "AttachLink(localId=$localId, " +
                "syncState=$syncState, " +
                "buttonActionType=$buttonActionType, " +
                "buttonActionGroupId=$buttonActionGroupId, " +
                "target=$target)"
    }

    companion object {
        @JvmField
        val CREATOR: Serializer.Creator<AttachLink> = object :
            Serializer.Creator<AttachLink>() {
            override fun createFromSerializer(s: Serializer): AttachLink {
                return AttachLink(s)
            }

            override fun newArray(size: Int): Array<AttachLink?> {
                return arrayOfNulls(size)
            }
        }
    }
}
