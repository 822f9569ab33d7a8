package com.vk.dto.attachments

import com.vk.dto.common.Attachment
import com.vk.dto.photo.Photo

/** A link shown as a card with a picture; notableGood marks a card that shows a product. */
open class SnippetAttachment(@JvmField val url: String) : Attachment() {
    @JvmField
    var notableGood: Boolean = false
    /** The id of the item the link shows in its source (a shop of a mini app). */
    @JvmField
    var itemId: String? = null
    @JvmField
    var title: String? = null
    @JvmField
    var photo: Photo? = null
    /** The good the link shows, with its price; null for other links. */
    @JvmField
    var product: Product? = null
    /** The link leads to a mini app. */
    @JvmField
    var isApp: Boolean = false
}
