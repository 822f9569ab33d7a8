/*
 * Supplies the feed header row that holds the stories strip. It is a single-item adapter whose
 * count is 1 only for a logged-in user, with no filter, when a response exists that has stories or
 * the show-always feature is on. Response updates either rebind the live holder in place through a
 * weak reference, or fall back to notifyDataSetChanged when the row appears or vanishes. The
 * needsRebind flag carries a pending holder refresh into the next onBindViewHolder, and a
 * RecyclerViewObserver, if set, is told when holders are attached and recycled.
 */
package com.vk.newsfeed.items.stories

import android.view.ViewGroup

import com.vk.core.extensions.CollectionExt
import com.vk.core.ui.Provider
import com.vk.dto.stories.model.GetStoriesResponse
import com.vk.dto.stories.model.StoriesContainer
import com.vk.lists.SimpleAdapter
import com.vk.newsfeed.NewsfeedItem
import com.vk.newsfeed.adapters.RecyclerViewObserver
import com.vk.stories.StoriesController
import com.vk.stories.holders.StoriesBlockHolder
import com.vk.stories.holders.StoryInfoHolder
import com.vtosters.lite.auth.VKAccountManager
import com.vtosters.lite.ui.holder.RecyclerHolder

import com.vk.toggle.FeatureManager
import com.vk.toggle.Features

import java.lang.ref.WeakReference
import java.util.ArrayList

import me.grishka.appkit.preloading.PrefetchInfoProvider

class StoriesHeaderAdapter(private val sourceRef: String) : SimpleAdapter<ArrayList<StoriesContainer>, StoriesBlockHolder>(), Provider, PrefetchInfoProvider, NewsfeedItem {

    private var response: GetStoriesResponse? = null
    /**
     * This is set before a rebind is requested, and the next onBindViewHolder calls
     * holder.refresh() once and clears it.
     */
    private var needsRebind = false
    /**
     * The reference is weak, so the adapter does not keep a detached holder alive, and every use
     * here allows for it being gone.
     */
    private var holderRef: WeakReference<StoriesBlockHolder>? = null
    private var filterLevel: Int = 0

    private var recyclerObserver: RecyclerViewObserver? = null

    /**
     * Read from FeatureManager once on first use and reused afterwards.
     */
    private val showAlways by lazy { FeatureManager.isEnabled(Features.Type.FEATURE_STORIES_SHOW_ALWAYS) }

    // Rebinds the attached holder directly, or falls back to a full adapter refresh
    private fun refreshHolder() {
        needsRebind = true
        holderRef?.get()?.let {
            // Only position 0 exists, so the live holder is rebound directly without a
            // RecyclerView pass.
            onBindViewHolder(it, 0)
        } ?: notifyDataSetChanged()
    }

    fun setRecyclerObserver(recyclerObserver: RecyclerViewObserver?) {
        this.recyclerObserver = recyclerObserver
    }

    override fun onBindViewHolder(holder: StoriesBlockHolder, position: Int) {
        (holder as RecyclerHolder<ArrayList<StoriesContainer>>).bind(response?.items ?: ArrayList())
        if (needsRebind) {
            holder.refresh()
            needsRebind = false
        }
        // Only the first holder is remembered here, while onCreateViewHolder replaces the
        // reference for each new holder.
        if (holderRef?.get() == null) {
            holderRef = WeakReference(holder)
        }
    }

    override fun onViewRecycled(holder: StoriesBlockHolder) {
        super.onViewRecycled(holder)
        recyclerObserver?.onViewRecycled(holder)
    }

    /** Runs [action] once the stories strip has been drawn with its animation (nothing while no strip is shown). */
    fun doAfterAnimation(action: () -> Unit) {
        holderRef?.get()?.itemView?.postOnAnimation(action)
    }

    fun attachBindCallback(observer: () -> Unit) {
        holderRef?.get()?.setBindCallback(observer)
    }

    fun appendStories(stories: ArrayList<StoriesContainer>) {
        // The counts before and after the merge pick the update: 1 and 1 rebinds in place, while 0
        // to 1 or 1 to 0 needs notifyDataSetChanged so the row is inserted or removed.
        val refreshWasHidden = itemCount > 0
        response?.let {
            // Stories are merged only into an existing response that has items, and without one
            // the call just refreshes.
            it.items?.let { current ->
                CollectionExt.merge(current, stories)
            }
        }
        val shouldBeShown = itemCount > 0
        if (refreshWasHidden && shouldBeShown) {
            refreshHolder()
        } else {
            notifyDataSetChanged()
        }
    }

    override fun getSectionKey(position: Int, pos: Int): String? = null

    fun replaceResponse(r: GetStoriesResponse) {
        val refreshWasHidden = itemCount > 0
        // Stores a new GetStoriesResponse built from r instead of r itself.
        response = GetStoriesResponse(r)
        val shouldBeShown = itemCount > 0
        if (refreshWasHidden && shouldBeShown) {
            refreshHolder()
        } else {
            notifyDataSetChanged()
        }
    }

    // The header is shown only for a logged-in user, when not filtered out and when there is a response to show
    override fun getItemCount() = if (VKAccountManager.getCurrent().isLoggedIn() && filterLevel == 0 && response?.let { it.hasStories() || showAlways } == true) 1 else 0

    override fun getItemViewType(position: Int) = 1101

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StoriesBlockHolder {
        val resultHolder = StoriesBlockHolder.create(parent, StoriesController.SourceType.LIST, StoryInfoHolder.defaultInfo(), sourceRef)
        holderRef = WeakReference(resultHolder)
        resultHolder.setInFeed(true)
        recyclerObserver?.onViewAttached(resultHolder)
        return resultHolder
    }

    fun getItemHolder() = holderRef?.get()?.getStoryItemHolder()

    fun getResponse() = response

    fun reloadStories() {
        // Nothing is reloaded while the header is hidden.
        if (itemCount == 0) return
        // When no holder is alive, the refresh is deferred through needsRebind to the next bind.
        holderRef?.get()?.refresh() ?: kotlin.run {
            needsRebind = true
            notifyDataSetChanged()
        }
    }

    override fun setMode(level: Int) {
        // Only a real change notifies, and any non-zero level hides the header, so going from 0 to
        // 2 drops the count from 1 to 0.
        if (filterLevel != level) {
            filterLevel = level
            notifyDataSetChanged()
        }
    }

    /**
     * Returns 0 for every suggestion, so nothing is prefetched from this adapter.
     */
    override fun getPrefetchCount(suggestion: Int) = 0

    override fun getColumnSpan(position: Int) = 6
}
