/*
 * Sets the row's title from a LatestNews entry's title. Other entries get a null title, so the
 * line is blank.
 */
package com.vk.newsfeed.holders

import android.view.ViewGroup
import android.widget.TextView
import com.vk.dto.newsfeed.entries.LatestNews
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vtosters.lite.R

/** The title of the latest-news block (view type 31). */
class LatestNewsHeaderHolder(parent: ViewGroup) : BaseNewsEntryHolder<NewsEntry>(R.layout.news_simple_row, parent) {

    private val titleView: TextView = itemView.findViewById(R.id.simple_row_title)

    override fun onBind(item: NewsEntry) {
        titleView.text = (item as? LatestNews)?.title
    }
}
