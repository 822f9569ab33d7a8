package com.vk.dto.attachments

import com.vk.dto.common.Attachment

/** A link shown as a card with a picture; notableGood marks a card that shows a product. */
open class SnippetAttachment(@JvmField val url: String) : Attachment() {
    @JvmField
    var notableGood: Boolean = false
}
