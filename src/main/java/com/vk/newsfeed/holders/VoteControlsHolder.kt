/*
 * Puts a Post's footerInfo in the text line. For other entries the line is set to null and shows
 * empty.
 */
package com.vk.newsfeed.holders

import android.view.ViewGroup
import android.widget.TextView
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.dto.newsfeed.entries.Post
import com.vtosters.lite.R

/** The line under a post (view type 92): its footer info. */
class VoteControlsHolder(parent: ViewGroup) : BaseNewsEntryHolder<NewsEntry>(R.layout.news_simple_row, parent) {

    private val textView: TextView = itemView.findViewById(R.id.simple_row_text)

    override fun onBind(item: NewsEntry) {
        textView.text = (item as? Post)?.footerInfo
    }
}
