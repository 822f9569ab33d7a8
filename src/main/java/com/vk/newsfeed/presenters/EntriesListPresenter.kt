/*
 * Holds two parallel lists, the entries and the display rows built from them (several rows per
 * entry), and keeps them in step: every add, prepend, remove or rebuild changes both. Subclasses
 * supply the ref and the pagination helper. restoreState reads the track code before it creates
 * the helper, so rows built later carry that code. The bus listener is registered in init and
 * removed only in onDestroy, so a presenter keeps receiving events until onDestroy runs.
 */
package com.vk.newsfeed.presenters

import android.content.res.Configuration
import android.os.Bundle
import com.vk.core.events.NotificationListener
import com.vk.core.fragments.FragmentImpl
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.libvideo.autoplay.AutoPlay
import com.vk.lists.ListDataSet
import com.vk.lists.PaginationHelper
import com.vk.navigation.NavigatorKeys
import com.vk.newsfeed.NewsEntryActionsMenuBuilder
import com.vk.newsfeed.PostDisplayItemsBuilder
import com.vk.newsfeed.contracts.EntriesListContract
import com.vk.newsfeed.contracts.EntriesListView
import com.vk.newsfeed.controllers.NewsfeedController
import com.vtosters.lite.api.newsfeed.NewsfeedIgnoreItem
import com.vtosters.lite.ui.posts.PostDisplayItem

/**
 * The base of the entry lists' presenters: the entries shown, the rows (display items) built from
 * them, and the feed bus' events that change them (100: an entry leaves the lists, 101: an entry
 * changed and its rows are built again). A list loads its pages through the pagination helper
 * that [createPaginationHelper] makes when the view hands over its arguments ([restoreState]).
 */
abstract class EntriesListPresenter(private val view: EntriesListView) : EntriesListContract {

    /** The Java contract keeps the callback's default in EntriesListContractDefaults (Kotlin looks for DefaultImpls): called by its name. */
    override fun onScreenTimeUpdated(item: Any, inScreenTime: Long, totalDisplayTime: Long) =
        EntriesListContract.EntriesListContractDefaults.onScreenTimeUpdated(this, item, inScreenTime, totalDisplayTime)

    /**
     * Holds only entries that passed shouldShowEntry, in the same order as their rows in dataSet.
     * One entry's rows are built together, so they sit next to each other, and updateEntry relies
     * on that.
     */
    protected val entries = ArrayList<NewsEntry>()
    private val dataSet = ListDataSet<PostDisplayItem>()
    protected var paginationHelper: PaginationHelper? = null
        private set
    protected var trackCode: String? = null
        private set

    private val busListener = object : NotificationListener<Any> {
        override fun onNotification(eventId: Int, arg: Int, data: Any?) {
            // Events whose data is not a NewsEntry are dropped.
            val entry = data as? NewsEntry ?: return
            when (eventId) {
                100 -> removeEntry(entry)
                101 -> updateEntry(entry)
            }
        }
    }

    init {
        NewsfeedController.eventBus().addListener(100, busListener)
        NewsfeedController.eventBus().addListener(101, busListener)
    }

    /** Makes (and binds through the view) the helper that loads the list's pages. */
    protected abstract fun createPaginationHelper(): PaginationHelper

    fun getEntries(): List<NewsEntry> = entries

    override fun getDataSet(): ListDataSet<PostDisplayItem> = dataSet

    override fun getSourceRef(): String? = null

    override fun getActionsSource(): String? = getRef()

    override fun getTitle(): String? = null

    private fun buildItems(list: List<NewsEntry>): List<PostDisplayItem> =
        list.flatMap { PostDisplayItemsBuilder.buildItems(it, view.getPostContext(), getRef(), trackCode) }

    override fun addEntries(entries: List<NewsEntry>) {
        // Filtering first keeps the entries and rows aligned: an entry that is not shown adds
        // neither an entry nor rows.
        val shown = entries.filter { shouldShowEntry(it) }
        this.entries.addAll(shown)
        dataSet.appendAll(buildItems(shown))
        onDataSetChanged(false)
    }

    override fun prependEntries(entries: List<NewsEntry>) {
        val shown = entries.filter { shouldShowEntry(it) }
        this.entries.addAll(0, shown)
        dataSet.prependAll(buildItems(shown))
        onDataSetChanged(false)
        // Called after the rows are in, once for each inserted entry, in order.
        shown.forEach { onEntryInserted(it) }
    }

    /** An entry came into the list from outside its pages (a new post put on top). */
    protected open fun onEntryInserted(item: NewsEntry) {}

    override fun showEntries(entries: List<NewsEntry>, ref: String?) {
        // Clears both lists, so the new entries replace what was shown. onDataSetChanged runs
        // first with false from addEntries and then with true.
        clear()
        addEntries(entries)
        onDataSetChanged(true)
    }

    /** Adds a page's entries that are not shown yet (by their keys), after the shown ones; [nextFrom]: where the next page starts. */
    protected fun updateEntries(page: List<NewsEntry>, nextFrom: String?) {
        // Collects the keys of entries already shown; entries with a null key are never treated as
        // duplicates. For example, with shown keys {a, b}, a page [b, c, an entry with a null key]
        // adds c and the entry with the null key.
        val shown = entries.mapNotNullTo(HashSet()) { it.getItemKey() }
        addEntries(page.filter { entry -> entry.getItemKey()?.let { it !in shown } ?: true })
    }

    fun clear() {
        entries.clear()
        dataSet.clear()
    }

    /** The entry leaves the list with its rows. */
    private fun removeEntry(entry: NewsEntry) {
        // Rows are removed only if the entry was in the list. A row matches by its root entry or
        // its own entry, so nested rows are removed too.
        if (entries.remove(entry)) {
            dataSet.removeIf { it.rootEntry == entry || it.entry == entry }
        }
    }

    /** The entry's rows are built again in place (hidden, shown again, its counters changed ...). */
    private fun updateEntry(entry: NewsEntry) {
        val index = entries.indexOf(entry)
        if (index < 0) {
            return
        }
        // The entry is found by equality, so the new instance takes the old one's slot.
        entries[index] = entry
        val first = dataSet.indexOfFirst { it.rootEntry == entry || it.entry == entry }
        if (first < 0) {
            return
        }
        var count = 0
        // Counts the run of this entry's rows that starts at the first one. For example, if rows
        // 4, 5 and 6 belong to the entry, then first is 4 and count is 3, and the rebuilt rows go
        // in at 4 whatever their new count is.
        while (first + count < dataSet.size() && dataSet.items[first + count].let { it.rootEntry == entry || it.entry == entry }) {
            count++
        }
        dataSet.removeRange(first, count)
        dataSet.insertAll(first, buildItems(listOf(entry)))
    }

    override fun refresh() {
        paginationHelper?.reload()
    }

    override fun restoreState(savedInstanceState: Bundle?) {
        // Read before the helper is created, so pages it loads build rows with this track code.
        // With no bundle there is no track code.
        trackCode = savedInstanceState?.getString(NavigatorKeys.TRACK_CODE)
        paginationHelper = createPaginationHelper()
    }

    override fun shouldShowEntry(entry: NewsEntry): Boolean = true

    override fun canHideEntry(entry: NewsEntry): Boolean = NewsfeedIgnoreItem.canIgnore(entry)

    override fun getMenuFlags(): Int = 0

    override fun onActionSelected(fragment: FragmentImpl, actionId: Int, entry: NewsEntry) {
        when (actionId) {
            NewsEntryActionsMenuBuilder.ACTION_HIDE -> view.ignoreEntry(entry)
        }
    }

    override fun openEntry(fragmentImpl: FragmentImpl, position: Int, extra: NewsEntry) {
        view.openEntry(extra)
    }

    override fun notifyItemRangeChanged(startIndex: Int, endIndex: Int) {
        // Turns an inclusive end index into a count: the range 3..5 gives 3 rows.
        dataSet.notifyItemRangeChanged(startIndex, endIndex - startIndex + 1)
    }

    /** The video of the list's row at [position]: the rows above the entries (the view's adapter offset) hold none. */
    override fun getAutoPlay(position: Int): AutoPlay? = dataSet.items.getOrNull(position - view.getAdapterOffset())?.autoPlay()

    override fun onNavigationClick(fragment: FragmentImpl) {
        fragment.finish()
    }

    override fun handleBackPressed(): Boolean = false

    override fun onScrolled(dx: Int, dy: Int) {}

    override fun onDataSetChanged(start: Boolean) {}

    override fun isPreloadEnabled(): Boolean = false

    override fun isHeaderVisible(): Boolean = false

    override fun isRefreshEnabled(): Boolean = true

    override fun onConfigurationChanged(newConfig: Configuration) {}

    override fun onFragmentAttached(fragmentImpl: FragmentImpl) {}

    override fun onFragmentDetached(fragmentImpl: FragmentImpl) {}

    override fun onFragmentShown(fragmentImpl: FragmentImpl) {}

    /** The view's pause hook (EntriesListView.reloadData: its videos pause, view-time tracking stops). */
    override fun onViewPaused(fragment: FragmentImpl) = view.reloadData()

    /** The view's resume hook (EntriesListView.clearCache: its videos may play again, view time is tracked). */
    override fun onViewResumed(fragment: FragmentImpl) = view.clearCache()

    override fun onDestroyView() {
        // Unbinds the pagination from the view. The bus listener stays registered until onDestroy.
        paginationHelper?.unbind()
    }

    override fun onDestroy() {
        // One listener serves both events, so this single removal stops both.
        NewsfeedController.eventBus().removeListener(busListener)
    }
}
