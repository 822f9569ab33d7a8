package com.vk.newsfeed.holders

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.bridges.PostsBridgeProvider
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.dto.newsfeed.entries.Post
import com.vtosters.lite.R

/**
 * A shared post as one row (view type 97, when reposts are shown compact): whose it is and its
 * text; a tap opens it.
 */
class RepostCompactHolder(parent: ViewGroup) : BaseNewsEntryHolder<NewsEntry>(R.layout.news_simple_row, parent),
    View.OnClickListener {

    private val titleView: TextView = itemView.findViewById(R.id.simple_row_title)
    private val textView: TextView = itemView.findViewById(R.id.simple_row_text)

    init {
        itemView.setOnClickListener(this)
    }

    override fun onBind(item: NewsEntry) {
        val repost = item as? Post ?: return
        titleView.text = repost.owner?.name
        textView.text = repost.text
    }

    override fun onClick(v: View) {
        val repost = item as? Post ?: return
        PostsBridgeProvider.bridge.createPostNavigator(repost).setRef(ref).open(v.context)
    }
}
