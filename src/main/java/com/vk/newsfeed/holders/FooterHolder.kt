/*
 * Draws counters from any Likable entry, showing zero and unselected when the entry is not one.
 * Only the like tap is handled, and only for a Post. Every like change goes through setLiked,
 * which writes the post and rebinds the row.
 */
package com.vk.newsfeed.holders

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.dto.newsfeed.Likable
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.dto.newsfeed.entries.Post
import com.vtosters.lite.R
import com.vtosters.lite.api.wall.WallLike
import io.reactivex.disposables.Disposable

/**
 * The last row of a post's card (view type 1): its likes, comments and reposts. A tap on the like
 * likes the post or takes the like back: the count changes at once, the server is told
 * (likes.add / likes.delete) and its count is kept; on an error the change is undone.
 */
open class FooterHolder(parent: ViewGroup) : BaseNewsEntryHolder<NewsEntry>(R.layout.news_post_footer, parent), View.OnClickListener {

    private val likeView: TextView = itemView.findViewById(R.id.post_footer_like)
    private val commentView: TextView = itemView.findViewById(R.id.post_footer_comment)
    private val shareView: TextView = itemView.findViewById(R.id.post_footer_share)
    /**
     * The like request in flight. While it is set, further like taps are ignored, and doFinally
     * clears it after success or error.
     */
    private var request: Disposable? = null

    init {
        likeView.setOnClickListener(this)
    }

    override fun onBind(item: NewsEntry) {
        val likable = item as? Likable
        likeView.text = getString(R.string.post_footer_likes, likable?.likesCount ?: 0)
        likeView.isSelected = likable?.isLiked == true
        commentView.text = getString(R.string.post_footer_comments, likable?.commentsCount ?: 0)
        shareView.text = getString(R.string.post_footer_reposts, likable?.repostsCount ?: 0)
        shareView.isSelected = likable?.isReposted == true
    }

    override fun onClick(v: View) {
        val post = item as? Post ?: return
        // Taps on other views, or while a request runs, are dropped.
        if (v != likeView || request != null) return
        val like = !post.isLiked
        // Optimistic step: liking at 10 shows 11 at once, and unliking at 10 shows 9.
        setLiked(post, like, post.likesCount + if (like) 1 else -1)
        // On success the server's count replaces the guess. On error the like flips back and the
        // count steps back by one from what the post holds then, so 11 returns to 10.
        request = WallLike(like, post.ownerId, post.postId, false, 0, null, ref).toUiObservable()
            .doFinally { request = null }
            .subscribe({ setLiked(post, like, it.likes) }, { setLiked(post, !like, post.likesCount + if (like) -1 else 1) })
    }

    private fun setLiked(post: Post, liked: Boolean, count: Int) {
        post.isLiked = liked
        post.likesCount = count
        // The holder may have been rebound to another entry by the time the reply arrives; then
        // only the post's fields change.
        if (item === post) onBind(post)
    }
}
