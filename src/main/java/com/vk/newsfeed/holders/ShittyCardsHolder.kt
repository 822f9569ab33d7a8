/*
 * Describes a ShitAttachment's attachments in one text line through AttachmentUtils, and hands a
 * tap to AdsUtil.openAd with the same entry.
 */
package com.vk.newsfeed.holders

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.dto.newsfeed.entries.ShitAttachment
import com.vtosters.lite.R
import com.vtosters.lite.attachments.AttachmentUtils
import com.vtosters.lite.utils.AdsUtil

/** The cards of an ad with several attachments (view type 15): what it holds; a tap opens the ad. */
class ShittyCardsHolder(parent: ViewGroup) : BaseNewsEntryHolder<NewsEntry>(R.layout.news_simple_row, parent),
    View.OnClickListener {

    private val textView: TextView = itemView.findViewById(R.id.simple_row_text)

    init {
        itemView.setOnClickListener(this)
    }

    override fun onBind(item: NewsEntry) {
        // For any other entry, getDescription receives null.
        textView.text = AttachmentUtils.getDescription((item as? ShitAttachment)?.getAttachments())
    }

    /**
     * Taps on rows bound to other entries are ignored.
     */
    override fun onClick(v: View) {
        (item as? ShitAttachment)?.let { AdsUtil.openAd(v.context, it) }
    }
}
