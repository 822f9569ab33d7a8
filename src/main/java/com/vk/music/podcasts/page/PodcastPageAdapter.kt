/*
 * Shows a podcast page as a RecyclerView list whose rows start from the screen contract's items.
 * Each item reports its own view type, onCreateViewHolder turns that number into a matching
 * holder, and onBindViewHolder hands the item to that holder. The adapter also acts as a
 * pagination listener.
 */
package com.vk.music.podcasts.page

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.vk.common.items.RecyclerItem
import com.vk.lists.PaginationHelper
import com.vk.lists.SimpleAdapter
import com.vk.music.podcasts.page.g.PodcastDescriptionHolder
import com.vk.music.podcasts.page.g.PodcastHeaderPopularHolder
import com.vk.music.podcasts.page.g.PodcastHeaderRecentHolder
import com.vk.music.podcasts.page.g.PodcastHelpHintHolder
import com.vk.music.podcasts.page.g.PodcastItemViewHolder
import com.vk.music.podcasts.page.g.PodcastPageRecyclerHolder
import com.vk.music.podcasts.page.g.PodcastSeparatorHolder
import com.vk.music.podcasts.page.g.PodcastTabletHeaderHolder
import com.vk.music.podcasts.page.g.PodcastTrailerHolder

class PodcastPageAdapter(
    private val screenContract: PodcastScreenContract
) : SimpleAdapter<RecyclerItem, RecyclerView.ViewHolder>(screenContract.getItems()), PaginationHelper.PaginationListener {

    override fun getItemViewType(position: Int): Int {
        // The type comes from the item itself, so every item must return one of the numbers
        // handled in onCreateViewHolder.
        return getItemAt(position).getViewType()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItemAt(position)
        // Only PodcastPageRecyclerHolder instances get the item; a holder of any other type is
        // left as created.
        when (holder) {
            is PodcastPageRecyclerHolder<*> -> holder.bindItem(item)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Each number from 0 to 7 maps to one holder class; any other value, such as 8, throws
        // IllegalStateException.
        return when (viewType) {
            0 -> PodcastDescriptionHolder(parent)
            1 -> PodcastTrailerHolder(parent, screenContract)
            2 -> PodcastHeaderPopularHolder(parent, screenContract)
            3 -> PodcastHeaderRecentHolder(parent)
            4 -> PodcastHelpHintHolder(parent)
            5 -> PodcastItemViewHolder(parent, screenContract)
            6 -> PodcastTabletHeaderHolder(parent, screenContract)
            7 -> PodcastSeparatorHolder(parent)
            else -> throw IllegalStateException("Unsupported view type $viewType")
        }
    }

    override fun isLoading(): Boolean {
        // Always answers false, so the pagination helper is never told that a load is in progress.
        return false
    }

    override fun isEmpty(): Boolean {
        // Empty means no rows at all, so an itemCount of 0 gives true.
        return itemCount == 0
    }

}
