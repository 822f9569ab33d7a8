/*
 * Shows a market good as a compact row with a bag icon, its title and its formatted price, and
 * opens the good's page on tap.
 */
package com.vk.newsfeed.holders.attachments

import android.view.View
import android.view.ViewGroup
import com.vk.core.util.PriceFormatter
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.extensions.onClick
import com.vk.extensions.setImageTinted
import com.vk.medianative.R
import com.vtosters.lite.attachments.MarketAttachment
import com.vtosters.lite.fragments.market.GoodFragment

internal class MarketCompactHolder(group: ViewGroup) : CommonHolder(group) {

    private val priceFormatter: PriceFormatter
    /**
     * The icon is the same for every good, so it is tinted once here instead of in bind. The
     * formatter is likewise created once and reused.
     */
    init {
        priceFormatter = PriceFormatter()
        image.setImageTinted(R.drawable.shop_ic_bag_send_24, R.attr.accent_themed)

        itemView.setOnClickListener(this)
    }

    override fun bind(entry: NewsEntry) {
        val attachment = attachment
        val marketAttachment = attachment as? MarketAttachment

        // A non-market attachment or a missing good leaves the title and subtitle unchanged.
        marketAttachment?.good?.let {
            title.text = it.title
            subtitle.text = priceFormatter.format(it.price, it.currency, true)
        }
    }

    override fun onClick(v: View) {
        val attachment = attachment
        val marketAttachment = attachment as? MarketAttachment

        marketAttachment?.apply {
            // Opens the good by its owner id and id, with the source taken from
            // MarketAttachment.getSource().
            GoodFragment.Builder(MarketAttachment.getSource(), good.ownerId, good.id).open(parent.context)
        }
    }
}
