/*
 * Read-only page that shows one news entry the way it appears in the feed, used for each tab of
 * the feedback poll. The entry arrives as the navigator payload and is turned into display items
 * with interactions disabled. Every item is also marked non-clickable. The items feed a vertical
 * RecyclerView inside a nested scroll view whose container has touch disabled.
 */
package com.vk.newsfeed.feedback

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vk.common.view.disableable.DisableableFrameLayout
import com.vk.core.fragments.SimpleBaseFragment
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vtosters.lite.R
import com.vk.navigation.ActivityLaunchers
import com.vk.navigation.Navigator
import com.vk.navigation.NavigatorKeys
import com.vk.navigation.ScrolledToTop
import com.vk.newsfeed.PostDisplayItemsBuilder
import com.vk.newsfeed.adapters.PostDisplayItemsAdapter
import com.vk.newsfeed.holders.BaseNewsEntryHolder
import com.vtosters.lite.ui.posts.PostDisplayContext

class NewsfeedFeedbackPollPageFragment : SimpleBaseFragment(), ScrolledToTop {

    private val adapter = PollPostsAdapter().apply {
        activityLauncher = ActivityLaunchers.from(this@NewsfeedFeedbackPollPageFragment)
    }

    /**
     * Display context with interactions disabled, built once per fragment and reused for every
     * item build.
     */
    private val displayContext = PostDisplayContext.Builder().apply {
        disableInteractions()
    }.build()

    private var scrollView: NestedScrollView? = null

    /**
     * Always reports success, even when the view is gone and nothing scrolls.
     */
    override fun scrollToTop(): Boolean {
        scrollView?.scrollTo(0, 0)
        return true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_newsfeed_feedback_poll_page, container, false).also {
            // Only a root that is a NestedScrollView is kept; any other root leaves scrollToTop
            // with nothing to scroll.
            scrollView = it as? NestedScrollView

            it.findViewById<DisableableFrameLayout>(R.id.container).setTouchEnabled(false)

            it.findViewById<RecyclerView>(R.id.recycler_view).apply {
                setHasFixedSize(true)
                layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
                adapter = this@NewsfeedFeedbackPollPageFragment.adapter
            }
        }
    }

    override fun onDestroyView() {
        scrollView = null

        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Nothing is shown when the payload is absent.
        arguments?.getParcelable<NewsEntry>(NavigatorKeys.PAYLOAD)?.let { post ->
            val items = PostDisplayItemsBuilder.buildItems(post, displayContext, "unknown", "unknown")
                .onEach { it.isClickable = false }

            adapter.setItems(items)
        }
    }

    private class PollPostsAdapter : PostDisplayItemsAdapter() {

        /**
         * Remaps two view types to others before delegating, so those entries are drawn by
         * different holders; every other type passes through unchanged.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseNewsEntryHolder<*> {
            return super.onCreateViewHolder(
                parent, when (viewType) {
                    7 -> 11
                    58 -> 51
                    else -> viewType
                }
            )
        }
    }

    /**
     * Carries the news entry as the payload that onViewCreated reads.
     */
    class PollPageNavigator(entry: NewsEntry) : Navigator(NewsfeedFeedbackPollPageFragment::class.java) {

        init {
            args.putParcelable(NavigatorKeys.PAYLOAD, entry)
        }
    }
}
