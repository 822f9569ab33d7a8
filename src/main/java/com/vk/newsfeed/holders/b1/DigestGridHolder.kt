/*
 * Shows a digest as a three-column grid of posts. Tapping a post opens a custom newsfeed screen
 * with all of the digest's posts, passes it the tapped post's source id, and sends an analytics
 * event. The init block wires the adapter and its click listener into the layout once. bind only
 * hands the digest to the adapter, while openPost reads the holder's current item with !!, so a
 * click must come after a bind.
 */
package com.vk.newsfeed.holders.b1

import android.view.ViewGroup
import com.vk.core.util.Screen
import com.vk.dto.newsfeed.entries.Digest
import com.vk.dto.newsfeed.entries.Post
import com.vk.extensions.findView
import com.vk.extensions.isClickLocked
import com.vk.newsfeed.NewsfeedCustomFragment
import com.vk.newsfeed.holders.BaseNewsEntryHolder
import com.vk.newsfeed.holders.digest.grid.DigestGridAdapter
import com.vk.newsfeed.holders.digest.grid.DigestLayout
import com.vk.medianative.R
import com.vtosters.lite.data.Analytics

class DigestGridHolder(group: ViewGroup) : BaseNewsEntryHolder<Digest>(R.layout.blocks_digest_grid, group) {
    private val adapter: DigestGridAdapter
    private val digestLayout: DigestLayout
    /**
     * Adapter clicks are routed to openPost, which takes the digest itself from the holder's item
     * rather than from the adapter.
     */
    private val listener: DigestGridAdapter.PostClickListener = object : DigestGridAdapter.PostClickListener {
        override fun onPostClick(post: Post) {
            openPost(post)
        }
    }

    private companion object {
        // Reports that a post was opened from the digest grid
        private fun track(digest: Digest, post: Post) {
            val event = Analytics.event("digest_post_open")
            event.put("track_code", digest.trackCode)
            event.put("post_id", post.postId)
            event.send()
        }
    }

    init {
        this.digestLayout = itemView.findView(R.id.layout) as DigestLayout
        this.adapter = DigestGridAdapter(listener)
        with(this.digestLayout) {
            // The grid uses three columns with 5 dp between items, converted to pixels for the
            // current screen density.
            columnCount = 3
            setItemSpacing(Screen.dp(5.0f))
            setAdapter(this@DigestGridHolder.adapter)
        }
    }

    private fun openPost(post: Post) {
        // While clicks are locked the method returns before opening or tracking anything, so no
        // event is sent for the ignored tap.
        if (isClickLocked()) {
            return
        }
        val builder = NewsfeedCustomFragment.Builder(item!!.feedId)
        // The whole digest is passed, not just the tapped post; each entry is turned into its post
        // with getPost, and getItems() must be non-null.
        builder.setItems(item!!.getItems()!!.map { it.getPost() })
        builder.setPostSource(post.sourceId)
        builder.setRef(ref)
        builder.setTitle(item!!.title)
        val context = parent.context
        builder.open(context)
        // Tracking runs only after open has been called, using the same item as the builder.
        track(item!!, post)
    }

    /**
     * Only the adapter is updated here; the title and feed id are read from item when a post is
     * clicked.
     */
    override fun bind(digest: Digest) {
        this.adapter.setDigest(digest)
    }
}
