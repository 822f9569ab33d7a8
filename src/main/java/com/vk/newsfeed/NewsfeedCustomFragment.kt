/*
 * Shows a fixed list of posts without paging. The Builder writes the posts, title, ref and
 * starting post into the arguments. onCreateView turns each post into its display rows, puts them
 * all in one adapter and scrolls to the first row of the starting post.
 */
package com.vk.newsfeed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vk.core.fragments.BaseFragment
import com.vk.dto.newsfeed.entries.Post
import com.vk.navigation.Navigator
import com.vk.newsfeed.adapters.PostDisplayItemsAdapter
import com.vtosters.lite.ui.posts.PostDisplayContext
import com.vtosters.lite.ui.posts.PostDisplayItem

/**
 * A feed of its own ([Builder]'s feed id): the posts it was given (a digest's), built into their
 * rows, from the post it was opened at.
 */
class NewsfeedCustomFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val args = requireArguments()
        activity?.title = args.getString(KEY_TITLE)
        // Missing posts give an empty list rather than a failure.
        val posts = args.getParcelableArrayList<Post>(KEY_ITEMS) ?: arrayListOf()
        val context = PostDisplayContext.Builder().setFeedMode().build()
        val ref = args.getString(KEY_REF)
        val items = ArrayList<PostDisplayItem>()
        // start ends as the first row index of the last post whose source id matches. For example,
        // posts of 2 and 3 rows with the second matching give 2. No match leaves 0, and an unset
        // key reads as 0.
        var start = 0
        for (post in posts) {
            if (post.sourceId == args.getInt(KEY_POST_SOURCE)) start = items.size
            items += PostDisplayItemsBuilder.buildItems(post, context, ref, post.trackCode)
        }
        val adapter = PostDisplayItemsAdapter()
        adapter.setItems(items)
        val list = RecyclerView(inflater.context)
        list.layoutManager = LinearLayoutManager(inflater.context)
        list.adapter = adapter
        // RecyclerView keeps the requested position until its first layout, so scrolling before
        // the list is attached works.
        list.scrollToPosition(start)
        return list
    }

    class Builder(feedId: String?) : Navigator(NewsfeedCustomFragment::class.java) {
        init {
            args.putString(KEY_FEED_ID, feedId)
        }

        /**
         * Copied into an ArrayList because the bundle stores parcelable lists only as ArrayList.
         */
        fun setItems(posts: List<Post>): Builder = apply { args.putParcelableArrayList(KEY_ITEMS, ArrayList(posts)) }

        /** The post (by its source id) the feed opens at. */
        fun setPostSource(sourceId: Int): Builder = apply { args.putInt(KEY_POST_SOURCE, sourceId) }

        fun setRef(ref: String?): Builder = apply { args.putString(KEY_REF, ref) }

        fun setTitle(title: String?): Builder = apply { args.putString(KEY_TITLE, title) }
    }

    companion object {
        private const val KEY_FEED_ID = "feed_id"
        private const val KEY_ITEMS = "items"
        private const val KEY_POST_SOURCE = "post_source"
        private const val KEY_REF = "ref"
        private const val KEY_TITLE = "title"
    }
}
