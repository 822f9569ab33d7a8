/*
 * Backs a ViewPager with one message search page per SearchPageData, each a RecyclerView that
 * shows that page's own adapter. instantiateItem builds a page and records its holder by position,
 * and destroyItem removes both, so holders covers only the pages that currently exist. Scrolling a
 * page can ask the callback for more results near the end of the list, and a downward scroll hides
 * the keyboard. Subclasses decide through setState how a new MsgSearchState reaches the pages.
 */
package com.vk.im.ui.components.msg_search.vc

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.util.SparseArray
import androidx.core.util.forEach
import androidx.core.util.isEmpty
import androidx.viewpager.widget.PagerAdapter
import com.vk.core.util.KeyboardUtils
import com.vk.extensions.isVisible
import com.vk.im.engine.models.SearchMode
import com.vk.im.ui.R
import com.vk.im.ui.components.msg_search.MsgSearchState
import com.vk.im.ui.utils.recyclerview.OnVisibleRangeChangedScrollListener

internal abstract class MsgSearchPagerAdapter(
    protected val pages: List<SearchPageData>,
    protected val callback: VcCallback,
    private val inflater: LayoutInflater
) : PagerAdapter() {
    /** The holders of the pages made so far, by their position (the pager makes the current page first). */
    protected val holders = SparseArray<SearchViewHolder>()

    fun getPage(position: Int) = pages[position]

    abstract fun setState(newState: MsgSearchState)

    /** Null while the pager has not made that page yet (it makes none before it is attached). */
    fun getHolder(position: Int): SearchViewHolder? = holders[position]

    /**
     * False for a page that has not been made yet, as well as for one whose progress view is
     * hidden.
     */
    fun isHolderVisible(position: Int) = holders[position]?.progressView?.isVisible() == true

    /**
     * Runs hideAll on every page that exists now; pages made later are not affected.
     */
    fun pauseAll() {
        if ( holders.isEmpty() ) {
            return
        }
        holders.forEach { _, it ->
            it.hideAll()
        }
    }

    fun releaseAll() {
        if ( holders.isEmpty() ) {
            return
        }
        holders.forEach { _, it ->
            it.showProgress()
        }
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
        holders.remove(position)
    }

    override fun getCount() = pages.size

    override fun getPageTitle(position: Int) = pages[position].title

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val root = inflater.inflate(R.layout.vkim_msg_search_listview, container, false)
        val holder = SearchViewHolder(root)

        val pageData = pages[position]

        // Each page gets a new layout manager, but the adapter comes from the page data, so it
        // outlives the page view and is attached again when the page is rebuilt.
        holder.recyclerView.layoutManager = LinearLayoutManager(container.context)
        holder.recyclerView.adapter = pageData.adapter
        holder.recyclerView.addOnScrollListener(
            VisibleRangeScrollListener(
                pageData.mode,
                callback,
                pageData.canLoadMore
            )
        )
        holder.recyclerView.addOnScrollListener(HideKeyboardOnScrollListener())
        holder.recyclerView.itemAnimator = null

        holders.put(position, holder)
        container.addView(root)
        return root
    }

    override fun isViewFromObject(view: View, obj: Any) = view == obj

    private class VisibleRangeScrollListener(
        private val searchMode: SearchMode,
        private val callback: VcCallback,
        private val canLoadMore: () -> Boolean
    ) : OnVisibleRangeChangedScrollListener() {

        // Asks for the next portion once fewer than 5 items remain below the visible range
        override fun onVisibleRangeChanged(firstVisible: Int, lastVisible: Int, total: Int) {
            // For example, with total 40 and lastVisible 36, 4 items are left, so the callback
            // gets this listener, the mode and 40. It fires again on each range change while the
            // condition holds.
            if (canLoadMore() && total - lastVisible < 5) {
                callback.onItemClicked(this, searchMode, total)
            }
        }
    }

    private class HideKeyboardOnScrollListener : RecyclerView.OnScrollListener() {
        /**
         * Cleared after the first downward scroll hides the keyboard and set again when scrolling
         * stops, so each gesture hides it at most once.
         */
        private var canHide = true

        override fun onScrollStateChanged(view: RecyclerView, newState: Int) {
            if (!canHide && newState == RecyclerView.SCROLL_STATE_IDLE) {
                canHide = true
            }
        }

        override fun onScrolled(view: RecyclerView, dx: Int, dy: Int) {
            if (canHide && dy > 0) {
                canHide = false
                KeyboardUtils.hideKeyboard(view.context)
            }
        }
    }
}
