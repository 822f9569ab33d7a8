/*
 * Shows the same fixed profile_deleted string whatever entry it is bound to; the entry itself is
 * never read.
 */
package com.vk.newsfeed.holders

import android.view.ViewGroup
import android.widget.TextView
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vtosters.lite.R

/** The row of a deleted or blocked page's wall (view type 38): says it is gone. */
class ProfileDeletedTextHolder(parent: ViewGroup) : BaseNewsEntryHolder<NewsEntry>(R.layout.news_simple_row, parent) {

    private val textView: TextView = itemView.findViewById(R.id.simple_row_text)

    override fun onBind(item: NewsEntry) {
        textView.setText(R.string.profile_deleted)
    }
}
