/*
 * A single text row that always reads the digest_show_all string and hands any tap on the row to
 * the base holder's notifyViewClicked.
 */
package com.vk.newsfeed.holders.b1

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.newsfeed.holders.BaseNewsEntryHolder
import com.vtosters.lite.R

/** The last row of a digest (view type 88): "Show all", which goes to the list's click listener. */
class DigestFooterHolder(parent: ViewGroup) : BaseNewsEntryHolder<NewsEntry>(R.layout.news_simple_row, parent),
    View.OnClickListener {

    private val textView: TextView = itemView.findViewById(R.id.simple_row_title)

    init {
        // The holder is its own listener, so a tap anywhere on the row reaches onClick.
        itemView.setOnClickListener(this)
    }

    override fun onBind(item: NewsEntry) {
        textView.setText(R.string.digest_show_all)
    }

    override fun onClick(v: View) {
        notifyViewClicked(v)
    }
}
