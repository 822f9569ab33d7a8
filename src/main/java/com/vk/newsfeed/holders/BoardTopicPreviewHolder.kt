/*
 * Binds a Post's owner name and text into a simple two-line row and opens that post on a tap.
 * Subclasses reuse it unchanged for other one-row posts.
 */
package com.vk.newsfeed.holders

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.bridges.PostsBridgeProvider
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.dto.newsfeed.entries.Post
import com.vtosters.lite.R

/** A discussion topic's post in a list (view type 69): the topic's owner and text; a tap opens it. The other one-row posts are drawn the same. */
open class BoardTopicPreviewHolder(parent: ViewGroup) : BaseNewsEntryHolder<NewsEntry>(R.layout.news_simple_row, parent),
    View.OnClickListener {

    private val titleView: TextView = itemView.findViewById(R.id.simple_row_title)
    private val textView: TextView = itemView.findViewById(R.id.simple_row_text)

    init {
        itemView.setOnClickListener(this)
    }

    override fun onBind(item: NewsEntry) {
        // Only a Post has an owner and text to show; any other entry returns here without setting
        // either view.
        val post = item as? Post ?: return
        titleView.text = post.owner?.name
        textView.text = post.text
    }

    override fun onClick(v: View) {
        val post = item as? Post ?: return
        // The row's ref is set on the navigator before it opens the post from the tapped view's
        // context.
        PostsBridgeProvider.bridge.createPostNavigator(post).setRef(ref).open(v.context)
    }
}
