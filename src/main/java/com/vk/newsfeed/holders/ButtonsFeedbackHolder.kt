/*
 * Shows a Post's feedback title in the row's title line. For any other entry, or a post without
 * feedback, the title is set to null and shows empty.
 */
package com.vk.newsfeed.holders

import android.view.ViewGroup
import android.widget.TextView
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.dto.newsfeed.entries.Post
import com.vtosters.lite.R

/** The question under a post that asks for an answer by buttons (view type 99): its title. */
class ButtonsFeedbackHolder(parent: ViewGroup) : BaseNewsEntryHolder<NewsEntry>(R.layout.news_simple_row, parent) {

    private val titleView: TextView = itemView.findViewById(R.id.simple_row_title)

    override fun onBind(item: NewsEntry) {
        titleView.text = (item as? Post)?.feedback?.title
    }
}
