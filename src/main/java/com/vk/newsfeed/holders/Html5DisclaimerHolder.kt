/*
 * Puts the Html5Entry's footer in the row's text line. Any other entry sets null there, which
 * shows empty.
 */
package com.vk.newsfeed.holders

import android.view.ViewGroup
import android.widget.TextView
import com.vk.dto.newsfeed.entries.Html5Entry
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vtosters.lite.R

/** The footer under a web block (view type 105): its disclaimer text. */
class Html5DisclaimerHolder(parent: ViewGroup) : BaseNewsEntryHolder<NewsEntry>(R.layout.news_simple_row, parent) {

    private val textView: TextView = itemView.findViewById(R.id.simple_row_text)

    override fun onBind(item: NewsEntry) {
        textView.text = (item as? Html5Entry)?.footer
    }
}
