/*
 * Shows the fixed ads_label string in the title line for every entry it is bound to; the entry is
 * not read.
 */
package com.vk.newsfeed.holders

import android.view.ViewGroup
import android.widget.TextView
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vtosters.lite.R

/** The first row of an ad in the feed (view type 12): marks it as an ad. */
class ShittyHeaderHolder(parent: ViewGroup) : BaseNewsEntryHolder<NewsEntry>(R.layout.news_simple_row, parent) {

    private val titleView: TextView = itemView.findViewById(R.id.simple_row_title)

    override fun onBind(item: NewsEntry) {
        titleView.setText(R.string.ads_label)
    }
}
