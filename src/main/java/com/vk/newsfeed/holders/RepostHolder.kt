/*
 * Binds the shared post's owner name, photo and date into the header views. A tap on the row opens
 * that post, with the row's ref passed to the navigator. The bound entry is itself the shared
 * post, so nothing here reaches into the post that shares it.
 */
package com.vk.newsfeed.holders

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.bridges.PostsBridgeProvider
import com.vk.core.util.TimeUtils
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.dto.newsfeed.entries.Post
import com.vk.imageloader.view.VKCircleImageView
import com.vtosters.lite.R

/**
 * The header of the post a post shares (view type 3, its entry is the shared post): whose it is and
 * when it was written; a tap opens the shared post. Its text and attachments follow as rows of their own.
 */
class RepostHolder(parent: ViewGroup) : BaseNewsEntryHolder<NewsEntry>(R.layout.news_post_repost, parent),
    View.OnClickListener {

    private val photoView: VKCircleImageView = itemView.findViewById(R.id.post_header_photo)
    private val nameView: TextView = itemView.findViewById(R.id.post_header_name)
    private val dateView: TextView = itemView.findViewById(R.id.post_header_date)

    init {
        itemView.setOnClickListener(this)
    }

    override fun onBind(item: NewsEntry) {
        // A non-Post entry sets nothing, and a tap on it does nothing either.
        val repost = item as? Post ?: return
        // A missing owner gives an empty name.
        nameView.text = repost.owner?.name ?: ""
        photoView.load(repost.owner?.photo)
        dateView.text = TimeUtils.formatDate(repost.date)
    }

    override fun onClick(v: View) {
        val repost = item as? Post ?: return
        // The navigator is built from the same entry the row shows, so the tap opens the shared
        // post.
        PostsBridgeProvider.bridge.createPostNavigator(repost).setRef(ref).open(v.context)
    }
}
