/*
 * Sizes the product picture to the available width, keeping its proportions, before the shared
 * snippet binding fills in the rest.
 */
package com.vk.newsfeed.holders.attachments

import android.view.ViewGroup
import com.vk.dto.attachments.SnippetAttachment
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.extensions.dpToPx
import com.vk.newsfeed.holders.BaseNewsEntryHolder
import com.vtosters.lite.R

/**
 * A post's link to a product (view type 82): the product's picture across the card, at most as
 * wide as the feed and keeping its proportions, then its title and price.
 */
class ProductSnippetHolder(parent: ViewGroup) : BaseProductSnippetHolder(R.layout.post_product_snippet, parent) {

    init {
        imageView.setBorder(SnippetHolder.borderColor, resources.dpToPx(0.5f).toFloat())
        imageView.setCornerRadius(resources.dpToPx(4f))
    }

    override fun bind(entry: NewsEntry) {
        val snippet = attachment as? SnippetAttachment ?: return
        val size = snippet.bigImageSize
        // Width available to the card: the feed's content width less the post padding on both
        // sides.
        val contentWidth = BaseNewsEntryHolder.getContentWidth(parent.context) - 2 * resources.getDimensionPixelOffset(R.dimen.post_padding)
        // Picture width: the image's width converted from dp, capped by the content width, less
        // the item's horizontal padding.
        val width = Math.min(resources.dpToPx(size.width), contentWidth) - itemView.paddingLeft - itemView.paddingRight
        imageView.layoutParams?.let {
            it.width = width
            // The height keeps the aspect ratio and is rounded. For example, width 600 with a
            // 400×300 image gives 450.
            it.height = Math.rint(width * size.height.toDouble() / size.width).toInt()
        }
        // The base bind runs only after the size is set. A non-snippet attachment skips both.
        super.bind(entry)
    }
}
