/*
 * Shows a contacts list in a RecyclerView whose grid switches between one and two columns by
 * screen width, with a fast scroller and a progress view that appears only after a delay. New data
 * arrives through setItems, which updates the adapter, the section decoration and the span lookup
 * together, then applies a diff or a full refresh while keeping the scroll position. A main-looper
 * handler and one shared token tie the delayed progress view to setItems, onError and
 * showEmptyState, so each of them cancels a pending show. onCreateView must run before any other
 * method because it assigns the lateinit views.
 */
package com.vk.im.ui.components.contacts.vc

import android.content.Context
import android.content.res.Configuration
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.CallSuper
import androidx.annotation.MainThread
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vk.core.extensions.fadeIn
import com.vk.core.extensions.fadeOut
import com.vk.core.extensions.isDisplayed
import com.vk.core.extensions.keySet
import com.vk.core.util.Screen
import com.vk.core.view.FastScroller
import com.vk.extensions.isVisible
import com.vk.extensions.notifyAdapterDataSetChanged
import com.vk.extensions.setGone
import com.vk.extensions.setVisible
import com.vk.extensions.setPaddingBottom
import com.vk.extensions.setPaddingLeft
import com.vk.extensions.setPaddingRight
import com.vk.im.ui.R
import com.vk.im.ui.components.common.NotifyIdUtils
import com.vk.im.ui.components.contacts.SortOrder
import com.vk.im.ui.utils.recyclerview.FakePaddingDecoration
import com.vk.im.ui.utils.recyclerview.OnVisibleRangeChangedScrollListener
import com.vk.im.ui.views.adapter_delegate.ListItem

@MainThread
open class ContactsVc constructor(inflater: LayoutInflater, private val listener: ContactsListener) {
    private companion object {
        const val BREAKPOINT_WIDTH_DP = 720
    }
    /**
     * Used only as the handler token, so removeCallbacksAndMessages drops just the delayed
     * progress runnable posted by this class.
     */
    private val callbackToken = Any()
    private val showDelay = 300L
    private val handler = Handler(Looper.getMainLooper())
    private val recycledViewPool = RecyclerView.RecycledViewPool()
    private val adapter = ContactsAdapter(
            inflater,
            recycledViewPool,
            listener
            ).apply {
        // Stable ids let RecyclerView match item views to items across notifyDataSetChanged
        // instead of rebinding blindly.
        setHasStableIds(true)
    }
    private val itemDecoration = ContactsItemDecoration(inflater.context)
    protected lateinit var recyclerView: RecyclerView
    protected lateinit var fastScroller: FastScroller
    protected lateinit var fastScrollerPreview: TextView
    protected lateinit var progressView: View

    interface ContactsListener : ContactsAdapter.Callbacks {
        fun onItemsChanged(items: List<ListItem>)
    }

    fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = inflater.inflate(R.layout.vkim_contacts, container, false)
        progressView = view.findViewById(R.id.progress)
        recyclerView = view.findViewById(R.id.vkim_recycler_view)
        fastScroller = view.findViewById(R.id.vkim_fast_scroller)
        fastScrollerPreview = view.findViewById(R.id.vkim_fast_scroll_preview)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = createLayoutManager(view.context)
        // With no item animator, dispatched diff updates take effect at once without animation.
        recyclerView.itemAnimator = null
        recyclerView.addItemDecoration(itemDecoration)
        recyclerView.addItemDecoration(FakePaddingDecoration(top = Screen.dp(8), bottom = Screen.dp(8)))
        recyclerView.addOnScrollListener(VisibleRangeScrollListener())
        fastScroller.attach(recyclerView, fastScrollerPreview)
        applyHorizontalPadding(view.context.resources.configuration)
        return view
    }

    fun onConfigurationChanged(configuration: Configuration) {
        // A fresh layout manager recomputes the span count for the new width, and its lookup is
        // seeded with the current section starts.
        recyclerView.layoutManager = createLayoutManager(recyclerView.context)
        applyHorizontalPadding(configuration)
    }

    fun onError(error: Throwable) {
        NotifyIdUtils.showError(error)
        // Only the pending fade-in is cancelled; the progress view keeps whatever visibility it
        // already has.
        handler.removeCallbacksAndMessages(callbackToken)
    }

    @CallSuper
    open fun setItems(items: List<ListItem>, sortOrder: SortOrder, diff: DiffUtil.DiffResult?) {
        // Saved before the adapter changes and restored after the update, so a diff dispatch or
        // full refresh does not move the scroll position.
        val state = recyclerView.layoutManager?.onSaveInstanceState()
        adapter.setItems(items)
        itemDecoration.setItems(items, sortOrder)
        // Skipped when the current layout manager is not a GridLayoutManager using
        // SectionSpanSizeLookup; the decoration's section keys become the rows' section starts.
        getSectionSpanLookup()?.apply {
            setSectionStarts(itemDecoration.getSections().keySet())
        }
        if (diff != null) {
            diff.dispatchUpdatesTo(adapter)
        } else {
            recyclerView.notifyAdapterDataSetChanged()
        }
        recyclerView.layoutManager?.onRestoreInstanceState(state)
        handler.removeCallbacksAndMessages(callbackToken)
        // The fast scroller shows only for name order with more than 20 items, so 20 items hides
        // it; when it shows, the list gets 8 dp of bottom padding.
        fastScroller.setVisible(sortOrder == SortOrder.BY_NAME && items.size > 20)
        val bottomPadding = if (fastScroller.isVisible()) Screen.dp(8) else 0
        recyclerView.setPaddingBottom(bottomPadding)
        progressView.fadeOut()
        progressView.setGone()
    }

    fun scrollToTop(): Boolean {
        // A negative direction asks whether the list can still scroll up, so false means it is
        // already at the top and nothing is scrolled.
        return if (recyclerView.canScrollVertically(-1)) {
            recyclerView.scrollToPosition(0)
            true
        } else {
            false
        }
    }

    @CallSuper
    open fun showEmptyState() {
        // When progress is already on screen, the current items stay and no new fade-in is
        // scheduled.
        if (progressView.isDisplayed()) return
        with (adapter) {
            setItems(emptyList())
            notifyDataSetChanged()
        }
        handler.removeCallbacksAndMessages(callbackToken)
        // The progress view appears only if the empty state lasts for showDelay (300 ms). The
        // token lets setItems, onError and later calls cancel it.
        handler.postAtTime(Runnable {
            progressView.fadeIn(200)
        }, callbackToken, SystemClock.uptimeMillis() + showDelay)
    }

    private fun createLayoutManager(context: Context): GridLayoutManager {
        // For example, a width above 720 dp gives two columns, and 720 dp or less gives one.
        val spanCount = if (Screen.width(context) > Screen.dp(BREAKPOINT_WIDTH_DP)) 2 else 1
        return GridLayoutManager(context, spanCount).apply {
            spanSizeLookup = SectionSpanSizeLookup(spanCount).apply {
                setSectionStarts(itemDecoration.getSections().keySet())
            }
        }
    }

    private fun applyHorizontalPadding(configuration: Configuration) {
        // Centers the list at most 720 dp wide: at 1000 dp, (1000 - 720) / 2 = 140 dp on each
        // side, and narrower screens get 0. Invalidating lets decorations re-measure with the new
        // padding.
        val padding = Screen.dp(Math.max((configuration.screenWidthDp - BREAKPOINT_WIDTH_DP) / 2, 0))
        recyclerView.setPaddingLeft(padding)
        recyclerView.setPaddingRight(padding)
        recyclerView.invalidateItemDecorations()
    }

    private fun getSectionSpanLookup(): SectionSpanSizeLookup? {
        // Returns null unless the layout manager is a GridLayoutManager whose lookup is a
        // SectionSpanSizeLookup.
        return recyclerView.layoutManager?.let { it as? GridLayoutManager }
                ?.let { it.spanSizeLookup }?.let { it as? SectionSpanSizeLookup }
    }

    private inner class SectionSpanSizeLookup(private val spanCount: Int) : GridLayoutManager.SpanSizeLookup() {
        private var sectionStarts: List<Int> = emptyList()

        fun setSectionStarts(sectionStarts: Set<Int>) {
            // lastOrNull in getSpanSize finds the nearest earlier start only if this set iterates
            // in ascending order.
            this.sectionStarts = sectionStarts.toList()
        }

        override fun getSpanSize(position: Int): Int {
            if (spanCount == 1) return 1
            if (sectionStarts.isEmpty()) return spanCount
            // The final adapter item always takes one span.
            if (position == adapter.itemCount - 1) return 1
            val protectedPos = position + 1
            // The last item of a section fills the rest of its row, so the next section starts on a new row
            if (sectionStarts.contains(protectedPos)) {
                val prevSectionStartPosition = sectionStarts.lastOrNull { it < protectedPos } ?: 0
                // With 2 spans and sections starting at 0 and 5, position 4 gets 2 - (4 - 0) % 2 =
                // 2 and fills its row alone. If the next section started at 4 instead, position 3
                // would get 2 - 3 % 2 = 1 and finish the row beside position 2.
                return spanCount - (position - prevSectionStartPosition) % spanCount
            }
            return 1
        }
    }

    private inner class VisibleRangeScrollListener : OnVisibleRangeChangedScrollListener() {
        override fun onVisibleRangeChanged(first: Int, last: Int, visibleCount: Int) {
            // last is passed as subList's exclusive end, so the item at index last is not
            // included.
            listener.onItemsChanged(adapter.getItems().subList(first, last))
        }
    }
}
