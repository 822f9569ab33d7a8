/*
 * Holds the view logic shared by the attachment-history tabs. Subclasses supply a layout manager,
 * an adapter and the empty text. createView inflates the common layout and wires them into the
 * RecyclerView along with a scroll listener and swipe-to-refresh. Scrolling near the end asks the
 * component to load more and pulling asks it to reload, while the component pushes results back
 * through submitItems and the visibility setters. The lateinit views are assigned only in
 * createView, so the other view methods need it to have run first, and hasRootView reports whether
 * it has.
 */
package com.vk.im.ui.components.attaches_history.attaches.vc

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.flexbox.FlexboxLayoutManager
import com.pnikosis.materialishprogress.ProgressWheel
import com.vk.extensions.inflate
import com.vk.im.ui.R
import com.vk.im.ui.components.attaches_history.attaches.HistoryAttachesComponent
import com.vk.im.ui.components.common.NotifyIdUtils
import com.vk.im.ui.views.adapter_delegate.DelegationAdapter
import com.vk.im.ui.views.adapter_delegate.ListItem

abstract class BaseHistoryAttachesVC(private val component: HistoryAttachesComponent,
                                     private val preloadDistance: Int) : HistoryAttachesVC {

    protected lateinit var rootView: View
    protected lateinit var attachesRecyclerView: RecyclerView

    private lateinit var progressView: ProgressWheel
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var emptyStateTextView: TextView

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        // Runs on every scroll event, so loadMoreAttaches is requested again on each event while
        // the list stays past the threshold.
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            val lastVisiblePos = findLastVisiblePosition(recyclerView)

            // Цель - предзагрузить данные до того, как пользователь долистает до конца списка
            if (lastVisiblePos >= adapter.itemCount - 1 - preloadDistance / 2) {
                // The threshold uses integer division: with 50 items and preloadDistance 10 it is
                // 50 - 1 - 5 = 44, so any last visible position from 44 up requests more.
                component.loadMoreAttaches()
            }
        }
    }

    /**
     * These are read only in createView and later callbacks, after subclass initializers have run;
     * the base constructor itself never touches them.
     */
    protected abstract val layoutManager: RecyclerView.LayoutManager
    protected abstract val adapter: DelegationAdapter
    protected abstract fun getEmptyText(): String

    override fun createView(parent: ViewGroup): View {
        val view = parent.inflate(R.layout.vkim_history_attaches, false)
        rootView = view.findViewById(R.id.root_view)
        progressView = view.findViewById(R.id.vkim_progress)
        attachesRecyclerView = view.findViewById(R.id.vkim_recycler_view)

        attachesRecyclerView.layoutManager = layoutManager
        attachesRecyclerView.adapter = adapter
        // The same listener instance is removed again in clear.
        attachesRecyclerView.addOnScrollListener(scrollListener)

        swipeRefreshLayout = view.findViewById(R.id.vkim_swipe_refresh_layout)

        swipeRefreshLayout.setColorSchemeResources(
                R.color.header_blue)
        swipeRefreshLayout.setOnRefreshListener { component.reloadAttaches() }

        emptyStateTextView = view.findViewById(R.id.vkim_empty_list_view)
        // The text is set once here from the subclass, and afterwards only its visibility changes.
        emptyStateTextView.text = getEmptyText()

        return view
    }

    override fun clear() {
        attachesRecyclerView.removeOnScrollListener(scrollListener)
    }

    override fun submitItems(items: List<ListItem>, result: DiffUtil.DiffResult) {
        // The adapter's list is replaced before the diff is dispatched, so the change
        // notifications refer to positions in the new list.
        adapter.setItems(items)
        result.dispatchUpdatesTo(adapter)
    }

    override fun setEmptyVisible(visible: Boolean) {
        // INVISIBLE keeps the text's space in the layout, unlike the loading indicator, which uses
        // GONE.
        emptyStateTextView.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    override fun setErrorVisible(visible: Boolean) {
        // The pull-to-refresh spinner doubles as the error indicator: true sets isRefreshing, and
        // false stops the spinner.
        swipeRefreshLayout.isRefreshing = visible
    }

    override fun setLoadingVisible(visible: Boolean) {
        progressView.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun showError(e: Throwable) {
        NotifyIdUtils.showError(e)
    }

    /**
     * Both accessors return the lateinit field and throw if createView has not run.
     */
    protected fun requireRecyclerView(): RecyclerView = attachesRecyclerView
    fun getRecyclerView(): View = attachesRecyclerView

    protected fun hasRootView() = this::rootView.isInitialized

    /**
     * Получение позиции первого видимого элемента в [recyclerView]
     */
    protected fun findFirstVisiblePosition(recyclerView: RecyclerView): Int {
        val layoutManager = recyclerView.layoutManager
        return when {
            layoutManager is LinearLayoutManager -> layoutManager.findFirstVisibleItemPosition()
            layoutManager is GridLayoutManager -> layoutManager.findFirstVisibleItemPosition()
            layoutManager is FlexboxLayoutManager -> layoutManager.findFirstVisibleItemPosition()
            // Without a known layout manager, a list that can still scroll down reports 0, and one
            // that cannot reports itemCount, one past the last valid position.
            recyclerView.canScrollVertically(1) -> 0 // It's 'First visible position'
            else -> adapter.itemCount
        }
    }

    /**
     * Получение позиции последнего видимого элемента в [recyclerView]
     */
    protected fun findLastVisiblePosition(recyclerView: RecyclerView): Int {
        val layoutManager = recyclerView.layoutManager
        return when {
            layoutManager is LinearLayoutManager -> layoutManager.findLastVisibleItemPosition()
            layoutManager is GridLayoutManager -> layoutManager.findLastVisibleItemPosition()
            layoutManager is FlexboxLayoutManager -> layoutManager.findLastVisibleItemPosition()
            // These fallbacks feed the scroll listener. Returning itemCount always passes the
            // preload check, while 0 passes only when itemCount - 1 - preloadDistance / 2 is at
            // most 0, for example 3 items with distance 6 gives -1.
            recyclerView.canScrollVertically(1) -> 0
            else -> adapter.itemCount
        }
    }

    fun findViewAt(position: Int): View? {
        // Returns null when there is no layout manager or the position is not currently laid out.
        return attachesRecyclerView.layoutManager?.findViewByPosition(position)
    }
}
