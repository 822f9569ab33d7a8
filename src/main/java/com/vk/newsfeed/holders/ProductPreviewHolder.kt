/*
 * Fills the common row's title and subtitle from the market attachment's good; the tap is handed
 * on rather than handled here.
 */
package com.vk.newsfeed.holders

import android.view.View
import android.view.ViewGroup
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.newsfeed.holders.attachments.CommonHolder
import com.vtosters.lite.attachments.MarketAttachment

/** A saved good in the bookmarks' list (view type 374): its title and price. */
class ProductPreviewHolder(parent: ViewGroup) : CommonHolder(parent) {

    override fun bind(entry: NewsEntry) {
        // Returns without touching the views when the attachment is not a market one or carries no
        // good.
        val good = (attachment as? MarketAttachment)?.good ?: return
        title.text = good.title
        subtitle.text = good.priceText
    }

    override fun onClick(v: View) {
        notifyViewClicked(v)
    }
}
