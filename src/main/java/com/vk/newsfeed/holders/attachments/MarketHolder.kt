/*
 * Shows a market good in the common two-line row, with its title above and its price text below.
 * Binding any other attachment leaves the row as it was.
 */
package com.vk.newsfeed.holders.attachments

import android.view.View
import android.view.ViewGroup
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vtosters.lite.attachments.MarketAttachment

/** A good attached to a post (view type 46): its title and price. */
class MarketHolder(parent: ViewGroup) : CommonHolder(parent) {

    override fun bind(entry: NewsEntry) {
        val good = (attachment as? MarketAttachment)?.good ?: return
        title.text = good.title
        subtitle.text = good.priceText
    }

    override fun onClick(v: View) {}
}
