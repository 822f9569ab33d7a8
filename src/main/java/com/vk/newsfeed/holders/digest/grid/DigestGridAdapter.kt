/*
 * Keeps a digest's posts and builds a text view for each one when DigestLayout asks. setDigest
 * replaces the list and tells the attached layout to rebuild its views. DigestLayout.setAdapter
 * calls attach and then rebuilds, so setDigest works whether it runs before or after.
 */
package com.vk.newsfeed.holders.digest.grid

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.dto.newsfeed.entries.Digest
import com.vk.dto.newsfeed.entries.Post

/** Gives [DigestLayout] a cell per post of a digest (its owner and text); a tap on a cell goes to [listener]. */
class DigestGridAdapter(private val listener: PostClickListener) {

    interface PostClickListener {
        fun onPostClick(post: Post)
    }

    private var posts: List<Post> = emptyList()
    private var layout: DigestLayout? = null

    fun setDigest(digest: Digest) {
        // A digest without items gives an empty grid.
        posts = digest.getItems()?.map { it.getPost() } ?: emptyList()
        layout?.onDataChanged()
    }

    internal fun attach(layout: DigestLayout) {
        this.layout = layout
    }

    fun getCount(): Int = posts.size

    fun createView(parent: ViewGroup, position: Int): View {
        val post = posts[position]
        return TextView(parent.context).apply {
            text = post.text
            // Each cell shows at most four lines in a fixed dark colour, and its click listener
            // captures its own post.
            maxLines = 4
            setTextColor(0xFF222222.toInt())
            setOnClickListener { listener.onPostClick(post) }
        }
    }
}
