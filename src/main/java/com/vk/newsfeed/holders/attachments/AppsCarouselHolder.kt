/*
 * Shows a horizontal carousel of items in the feed with a title and a "more" button, with no
 * margins and no background. Each bind fills the adapter and, outside compact display contexts,
 * sends a batched, deferred "view_block" analytics event. The more button runs the carousel
 * button's action, if it has one, and logs a click event with the carousel's track code. A nested
 * item decoration spaces the items.
 */
package com.vk.newsfeed.holders.attachments

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vk.core.network.TimeProvider
import com.vk.core.util.Screen
import com.vk.dto.discover.carousel.Carousel
import com.vk.extensions.handle
import com.vk.extensions.updateMargins
import com.vk.newsfeed.adapters.CarouselItemsAdapter
import com.vk.newsfeed.holders.BaseNewsEntryHolder
import com.vtosters.lite.R
import com.vtosters.lite.data.Analytics

class AppsCarouselHolder(parent: ViewGroup) : BaseNewsEntryHolder<Carousel>(R.layout.apps_carousel, parent) {

    private val titleView = itemView.findViewById<TextView>(R.id.title)
    private val moreButton = itemView.findViewById<TextView>(R.id.more)
    private val carouselAdapter = CarouselItemsAdapter("discover_full")

    init {
        // Margins and background are cleared so the block has no outer spacing or card background
        // of its own.
        itemView.updateMargins(0, 0, 0, 0)
        itemView.background = null

        moreButton.setOnClickListener { view ->
            carousel?.button?.action?.let { it.handle(view.context) }
            val event = Analytics.newEvent("feed_carousel_click_more_button")
            // Attaches the track code of the carousel that is currently bound.
            event["track_code"] = carousel!!.trackCode
            event.send()
        }

        itemView.findViewById<RecyclerView>(R.id.recycler_view).apply {
            adapter = carouselAdapter
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            addItemDecoration(SpacingItemDecoration())
        }
    }

    private val carousel get() = item

    private val isCompactContext: Boolean get() = postDisplayContext?.isCompact() ?: false

    override fun bind(carousel: Carousel) {
        titleView.text = carousel.title
        moreButton.text = carousel.button?.title
        carouselAdapter.setItems(carousel.items)

        // View tracking is skipped in compact contexts; a missing display context counts as not
        // compact.
        if (!isCompactContext) {
            val event = Analytics.newEvent("view_block")
            // The entry has the form carousel|position|time|discover_full|trackCode, for example
            // "carousel|3|<time>|discover_full|abc".
            val entry = StringBuilder()
                .append("carousel|")
                .append(adapterPosition)
                .append('|')
                .append(TimeProvider.currentTime())
                .append("|discover_full|")
                .append(carousel.trackCode)
                .toString()
            event.setBatched()
            event.setDeferred()
            event["blocks"] = entry
            event.send()
        }
    }

    /**
     * Item 0 gets firstItemOffset on the left, middle items get 8dp on the left, and the last item
     * gets 8dp on the left plus lastItemOffset on the right. Both offsets stay 0 because nothing
     * changes them, and a single-item list takes the first-item branch.
     */
    class SpacingItemDecoration : RecyclerView.ItemDecoration() {
        private val itemSpacing = Screen.dp(8)
        private var lastItemOffset = 0
        private var firstItemOffset = 0

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val itemPosition = parent.getChildAdapterPosition(view)
            val adapter: RecyclerView.Adapter<*>? = parent.adapter

            when {
                (itemPosition == 0) -> {
                    outRect.left = firstItemOffset
                }
                (adapter != null) && (itemPosition == adapter.itemCount - 1) -> {
                    outRect.left = itemSpacing
                    outRect.right = lastItemOffset
                }
                else -> {
                    outRect.left = itemSpacing
                }
            }
        }
    }
}
