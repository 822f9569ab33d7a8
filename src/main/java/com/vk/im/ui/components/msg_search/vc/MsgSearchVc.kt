/*
 * Runs the message search screen: it inflates the search content into a stub, wires the search
 * box, tabs and view pager, and turns text changes into callback searches. inflate must run before
 * any other method, because it assigns every lateinit view and the animation helper. showAnimated
 * starts a debounced subscription to query changes, and hideAnimated cancels it along with any
 * pending delayed post. State and progress updates share one handler token, so a newer post
 * replaces an older one still waiting.
 */
package com.vk.im.ui.components.msg_search.vc

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.vk.core.extensions.isGone
import com.vk.core.ui.AppBarLayoutWithDrawingOrderCallback
import com.vk.core.util.RxUtil
import com.vk.core.view.VKTabLayout
import com.vk.core.view.search.MilkshakeSearchView
import com.vk.im.engine.models.SearchMode
import com.vk.im.ui.R
import com.vk.im.ui.components.msg_search.MsgSearchLayout
import com.vk.im.ui.components.msg_search.MsgSearchState
import io.reactivex.disposables.Disposable

@SuppressLint("ClickableViewAccessibility")
class MsgSearchVc(private val callback: VcCallback, private val layout: MsgSearchLayout, private val context: Context) {
    private val inflater = LayoutInflater.from(context)
    private val pagerAdapterFactory = PagerAdapterFactory(context, callback, inflater)

    fun inflate(viewStub: ViewStub): View {
        viewStub.layoutResource = R.layout.vkim_msg_search_content_view
        container = viewStub.inflate()
        searchAppBar = container.findViewById(R.id.vkim_search_app_bar)
        searchAppBar.setDrawingOrderCallback(AppBarLayoutWithDrawingOrderCallback.DrawingOrderCallback.create())
        val searchBox = container.findViewById<ViewGroup>(R.id.vkim_search_box)
        searchView = container.findViewById(R.id.vkim_search_view)
        searchView.setHint(R.string.vkim_search_messages)
        val shadow: View = container.findViewById(R.id.shadow)
        viewPager = container.findViewById(R.id.vkim_viewpager)
        tabs = container.findViewById(R.id.vkim_tabs)
        // Only the Peers layout links the tabs to the pager; other layouts hide the tabs and
        // disable them on the app bar, and selectModeTab then does nothing.
        if (layout == MsgSearchLayout.Peers) {
            tabs.setupWithViewPager(viewPager)
        } else {
            searchAppBar.disableTabs()
            tabs.visibility = View.GONE
        }
        animationHelper = MsgSearchAnimationHelper(container, animationDurationMs)
        // This first read of the lazy pagerAdapter builds it through the factory for this layout.
        viewPager.adapter = pagerAdapter
        setupListeners()
        return container
    }

    fun resetAnimation() = animationHelper.hide()

    private val animationDurationMs = 180L
    private val progressDelayMs = 300L
    /**
     * Tags every post so that removeCallbacksAndMessages(handlerToken) cancels only this class's
     * pending actions.
     */
    private val handlerToken = Any()
    private val handler = Handler(Looper.getMainLooper())

    private lateinit var searchView: MilkshakeSearchView
    private lateinit var tabs: VKTabLayout
    private lateinit var viewPager: ViewPager
    private lateinit var animationHelper: MsgSearchAnimationHelper
    private lateinit var container: View
    private lateinit var searchAppBar: AppBarLayoutWithDrawingOrderCallback

    private var searchSubscription: Disposable? = null

    private val pagerAdapter by lazy { pagerAdapterFactory.createPagerAdapter(layout) }

    fun selectModeTab(mode: SearchMode) {
        if (layout != MsgSearchLayout.Peers) return
        // The PEERS mode maps to page 0 and every other mode maps to page 1.
        if (mode == SearchMode.PEERS) viewPager.currentItem = 0
        else viewPager.currentItem = 1
    }

    fun updateState(state: MsgSearchState) {
        // When the current page's holder is already showing, the new state waits 300 ms; otherwise
        // it is posted with no delay. For example, a call at uptime 1000 with a visible holder
        // runs at 1300 unless another post or hideAnimated cancels it first.
        val delay = if (pagerAdapter.isHolderVisible(viewPager.currentItem)) progressDelayMs else 0L
        // Drops any earlier pending state or progress post, so only the latest one is applied.
        handler.removeCallbacksAndMessages(handlerToken)
        handler.postAtTime({
            showViewPager()
            pagerAdapter.setState(state)
        }, handlerToken, SystemClock.uptimeMillis() + delay)
    }

    fun setQuery(query: String) {
        searchView.setQuery(query)
    }

    fun showAnimated(endAction: (() -> Unit)?) {
        selectModeTab(SearchMode.PEERS)
        container.visibility = View.VISIBLE
        searchAppBar.visibility = View.VISIBLE
        // The pager stays invisible until a state or progress post calls showViewPager.
        viewPager.visibility = View.INVISIBLE
        searchAppBar.setExpanded(true, false)
        // The input takes focus and the keyboard opens only after the show animation ends.
        animationHelper.showAnimated {
            searchView.focusInput()
            searchView.showKeyboard()
            endAction?.invoke()
        }
        // Each show starts a fresh query subscription, and subscribeQueries disposes of any
        // previous one.
        subscribeQueries()
    }

    fun showProgress(immediate: Boolean = false) {
        // do not show progress while the holder of the current page is visible
        if (pagerAdapter.isHolderVisible(viewPager.currentItem)) {
            return
        }

        val action = {
            showViewPager()
            pagerAdapter.releaseAll()
        }
        // The immediate path runs at once and leaves any pending post in place.
        if (immediate) {
            action()
        } else {
            handler.removeCallbacksAndMessages(handlerToken)
            handler.postAtTime(action, handlerToken, SystemClock.uptimeMillis() + progressDelayMs)
        }
    }

    fun hideAnimated(reason: HideReason): Boolean {
        // Returns false when search is already hidden, so the caller knows nothing was handled.
        if (container.isGone()) return false
        // Pending posts and the query stream are stopped before the animation, so no late state or
        // search reaches a closing screen.
        handler.removeCallbacksAndMessages(handlerToken)
        searchSubscription?.dispose()
        searchSubscription = null
        searchAppBar.setExpanded(true, false)
        // After the animation, the view is hidden and the pages are paused before the callback
        // learns the reason.
        animationHelper.hideAnimated {
            searchView.hideKeyboard()
            if (searchView.isFocused) {
                searchView.clearInputFocus()
            }
            container.visibility = View.GONE
            pagerAdapter.pauseAll()
            callback.onHide(reason)
        }
        return true
    }

    fun setSearchQuery(query: String) = searchView.setQuery(query)

    /**
     * The default 100 ms is passed to queryChanges as its delay.
     */
    private fun subscribeQueries(delay: Long = 100) {
        searchSubscription?.dispose()
        searchSubscription = searchView.queryChanges(delay)
            .subscribe({ event ->
                val query = event.trim()
                val mode = pagerAdapter.getPage(viewPager.currentItem).mode
                // Text changes search the page currently shown, with force set to false.
                notifyQueryChanged(query, mode, false)
            }, RxUtil.errorConsumer())
    }

    private fun notifyQueryChanged(query: CharSequence, mode: SearchMode, force: Boolean) =
        callback.onSearch(query, mode, force)

    private fun setupListeners() {
        searchView.setOnBackClickListener {
            // Back presses are ignored while an animation is running.
            if (!animationHelper.isBusy()) {
                hideAnimated(HideReason.NAV_BACK)
            }
        }
        searchView.setOnVoiceInputListener { query ->
            callback.onSearchSubmitted(query)
        }
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                val page = pagerAdapter.getPage(tab.position)
                val holder = pagerAdapter.getHolder(tab.position)
                val query = searchView.query.trim().toString()
                // the page already holds results for this query: only switch what the holder shows
                // (none yet while the pager has not made the page)
                if (page.query == query) {
                    if (page.hasItems()) {
                        holder?.showRecycler()
                    } else {
                        // With an empty query and no items, the holder hides everything instead of
                        // showing the empty state.
                        if (query.isEmpty()) {
                            holder?.hideAll()
                        } else {
                            holder?.showEmpty()
                        }
                    }
                } else {
                    // force is true, so the search runs for the text now in the box.
                    notifyQueryChanged(query, page.mode, true)
                }
                callback.onSearchModeChanged(page.mode)
                // The query subscription is restarted after every tab switch.
                subscribeQueries()
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                val holder = pagerAdapter.getHolder(tab.position)
                // Stops any fling on the page being left; the holder may be null if the pager has
                // not made it.
                holder?.recyclerView?.stopScroll()
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
                // Reselecting a tab repeats the full selection logic.
                onTabSelected(tab)
            }
        })
    }

    private fun showViewPager() {
        viewPager.visibility = View.VISIBLE
        // Alpha is set back to fully opaque together with visibility.
        viewPager.alpha = 1f
    }
}
