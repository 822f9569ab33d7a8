/*
 * Shows the title of the button on a ShitAttachment's link attachment and sends a tap to
 * AdsUtil.openAd.
 */
package com.vk.newsfeed.holders

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.dto.newsfeed.entries.ShitAttachment
import com.vtosters.lite.R
import com.vtosters.lite.utils.AdsUtil

/** The last row of an ad with one picture or link (view type 14): its button; a tap opens the ad. */
class ShittyFooterHolder(parent: ViewGroup) : BaseNewsEntryHolder<NewsEntry>(R.layout.news_simple_row, parent),
    View.OnClickListener {

    private val textView: TextView = itemView.findViewById(R.id.simple_row_text)

    init {
        itemView.setOnClickListener(this)
    }

    override fun onBind(item: NewsEntry) {
        // If any link in the chain is missing (not an ad, no link attachment, no button), the text
        // is null and the line is empty.
        textView.text = (item as? ShitAttachment)?.getLinkAttachment()?.getButton()?.title
    }

    /**
     * Taps on rows bound to other entries are ignored.
     */
    override fun onClick(v: View) {
        (item as? ShitAttachment)?.let { AdsUtil.openAd(v.context, it) }
    }
}
