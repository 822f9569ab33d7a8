/*
 * Builds the feed screen on top of EntriesListFragment and answers the presenter's view calls.
 * onCreateView stacks, in one merged adapter, the notices, the new-post row, the draft row, the
 * empty-state row and the entries, in that order. onResume refreshes the draft and, once per
 * fragment instance, starts the special-event check; onLoadFinished ends the initial load and
 * restores any saved scroll position. Many contract calls have empty bodies, so those presenter
 * requests change nothing here. onDestroyView removes the listener and closes the hint set up
 * while the view lived.
 */
package com.vk.newsfeed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vk.api.store.StoreGetSpecialEvents
import com.vk.cameraui.builder.CameraBuilder
import com.vk.core.dialogs.alert.VkAlertDialog
import com.vk.core.events.NotificationListener
import com.vk.core.util.Dismissable
import com.vk.newsfeed.items.stories.StoriesHeaderAdapter
import com.vk.newsfeed.items.notifications.UserNotificationsAdapter
import com.vk.newsfeed.controllers.NewsfeedController
import com.vk.dto.common.data.UserNotification
import com.vk.dto.newsfeed.SituationalSuggest
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.dto.stories.model.GetStoriesResponse
import com.vk.dto.stories.model.StoriesContainer
import com.vk.dto.stories.model.StoryEntry
import com.vk.newsfeed.adapters.NewsCardMergeAdapter
import com.vk.newsfeed.contracts.NewsfeedContract
import com.vk.newsfeed.k0.a.NewsfeedPlaceholder
import com.vk.newsfeed.k0.b.b.PostingItemDraftAdapter
import com.vk.newsfeed.k0.b.b.PostingItemDraftPresenter
import com.vk.newsfeed.k0.b.b.PostingItemNewPostListAdapter
import com.vk.newsfeed.k0.b.b.PostingItemNewPostPresenter
import com.vk.newsfeed.presenters.NewsfeedPresenter
import com.vk.stories.events.StoryAppUpdateEvent
import com.vtosters.lite.NewsfeedList
import com.vtosters.lite.R
import io.reactivex.android.schedulers.AndroidSchedulers
import com.vk.newsfeed.contracts.NewsfeedPresenter as NewsfeedPresenterContract

/**
 * The news feed (the feed tab): the list of [EntriesListFragment] over [NewsfeedPresenter], which
 * loads it page by page, under the posting rows ("What's new?", which opens the composer, and the
 * kept draft), merged with the posts by [NewsCardMergeAdapter]; an empty feed shows its placeholder
 * ([NewsfeedPlaceholder]: find friends and communities); a special event's popup greets the user over it
 * ([showSpecialEvent]). The stories bar, the notifications above the list and the situational
 * suggestions are no part of this build (their holders and requests are not in the tree), so the
 * presenter's calls for them show nothing.
 */
class NewsfeedFragment : EntriesListFragment<NewsfeedPresenterContract>(), NewsfeedContract {

    /**
     * The presenter is given this fragment, so its view calls arrive at the overrides below.
     */
    override fun createPresenter(): NewsfeedPresenterContract = NewsfeedPresenter(this)

    /**
     * Kept so that onResume can refresh the draft row whenever the feed comes back into view.
     */
    private var draftPresenter: PostingItemDraftPresenter? = null

    /** The empty feed's placeholder row (code 0), there while the feed has no entries. */
    private class PlaceholderRow : RecyclerView.Adapter<NewsfeedPlaceholder>() {
        /**
         * The setter notifies only on a real change, so repeated show or hide calls cause no
         * rebinding; the row count is 1 or 0.
         */
        var shown = false
            set(value) {
                if (field != value) {
                    field = value
                    notifyDataSetChanged()
                }
            }

        override fun getItemCount() = if (shown) 1 else 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = NewsfeedPlaceholder(parent)

        override fun onBindViewHolder(holder: NewsfeedPlaceholder, position: Int) = holder.bind(0)
    }

    private val placeholderRow = PlaceholderRow()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        val newPost = PostingItemNewPostPresenter(inflater.context)
        val newPostRow = PostingItemNewPostListAdapter(newPost).also { newPost.view = it }
        // Started only after its view is set, so its first updates have a row to reach.
        newPost.start()
        val draft = PostingItemDraftPresenter(inflater.context)
        val draftRow = PostingItemDraftAdapter(draft).also { draft.view = it }
        draftPresenter = draft
        // Created before the merged adapter below, which dereferences it with !!.
        feedAdapter = UserNotificationsAdapter()
        // Both notice events go to one listener, which is removed in onDestroyView, so the
        // registration lasts only as long as the view.
        NewsfeedController.eventBus().addListener(109, noticeListener)
        NewsfeedController.eventBus().addListener(110, noticeListener)
        // Nothing is attached when the base class built no paginated view; the adapters are added
        // in list order, top to bottom.
        paginatedView?.setAdapter(NewsCardMergeAdapter(false).apply {
            addAdapter(feedAdapter!!)
            addAdapter(newPostRow)
            addAdapter(draftRow)
            addAdapter(placeholderRow)
            addAdapter(adapter)
        })
        return view
    }

    override fun onResume() {
        super.onResume()
        draftPresenter?.update()
        // The flag is never reset, so a recreated view on the same fragment does not check again.
        if (!specialEventAsked) {
            specialEventAsked = true
            showSpecialEvent()
        }
    }

    private var specialEventAsked = false

    /**
     * The special events (SpecialEventController), once a feed screen: those kept from an earlier visit
     * greet the user with the next text of the first one's popup, and are asked for again every refresh
     * delay the server gives; with none kept, they are asked for now and greet next time.
     */
    private fun showSpecialEvent() {
        // firstElement takes only the first emission of the kept events. Errors at either step are
        // dropped, and the third callback runs when that source completes without a value.
        disposeOnDestroy(SpecialEventController.loadEvents().firstElement().observeOn(AndroidSchedulers.mainThread()).subscribe({ kept ->
            SpecialEventController.scheduleUpdates()
            // With no event carrying a popup, updates are still scheduled but nothing is shown.
            val event = kept.events.firstOrNull { it.popup != null } ?: return@subscribe
            disposeOnDestroy(SpecialEventController.nextPopupText(event.id).observeOn(AndroidSchedulers.mainThread()).subscribe({ (text, _) ->
                val popup = SpecialEventHelper.createPopupView(activity, event.popup!!, text)
                // The text may arrive after the user has left, so the dialog opens only while the
                // fragment is resumed.
                if (popup != null && isResumed) {
                    val dialog = VkAlertDialog.Builder(requireActivity()).setView(popup).show()
                    // When the popup has a button, it closes the dialog.
                    popup.findViewById<View>(R.id.button)?.setOnClickListener { dialog.dismiss() }
                }
            }, {}))
        }, {}, {
            // Fetched events are only cached here; a later showSpecialEvent call shows them.
            disposeOnDestroy(StoreGetSpecialEvents().toUiObservable().subscribe({ SpecialEventController.cacheEvents(it) }, {}))
        }))
    }

    override fun onLoadFinished() {
        // Cleared first, so isInitialLoading reports false from the first finished load on.
        initialLoading = false
        // A saved position is applied once and reset to -1, its unset value, so later loads keep
        // the user's place.
        if (savedScrollPosition >= 0) {
            scrollToPositionWithOffset(savedScrollPosition, 0)
            savedScrollPosition = -1
        }
        refreshAll()
    }

    private var initialLoading = true
    private var savedScrollPosition = -1

    override fun getVisiblePosition(): Int = getFirstVisiblePosition()

    override fun getFirstScrollPosition(): Int = getFirstVisiblePosition()

    override fun isInitialLoading(): Boolean = initialLoading

    /**
     * True only when the first row is visible and its top is not above the list's top, so a row
     * scrolled partly off does not count as the top.
     */
    override fun isOnTop(): Boolean = getFirstVisiblePosition() == 0 && getFirstItemTop() >= 0

    override fun saveScrollPosition(position: Int) {
        savedScrollPosition = position
    }

    override fun clearEntries() {
        (presenter as? NewsfeedPresenter)?.clear()
    }

    override fun refresh() {
        presenter.refresh()
    }

    override fun onLoadStart() {}

    override fun setBadgeCount(count: Int) {}

    override fun setScrollPosition(position: Int) {
        scrollToPositionWithOffset(position, 0)
    }

    override fun setSortOrder(order: Int) {}

    override fun setNewsfeedItems(entry: List<NewsfeedList>, append: Boolean) {}

    override fun setStoryEntries(entry: List<StoryEntry>) {}

    override fun setStories(entries: ArrayList<StoriesContainer>) {}

    /** The notices over the feed (newsfeed.get's notifications; the stand-in sends none). */
    var feedAdapter: UserNotificationsAdapter? = null
        private set

    /** A notice hidden (109) or closed (110) by its row leaves the list (HideUserNotificationAction). */
    private val noticeListener = object : NotificationListener<Any> {
        override fun onNotification(eventId: Int, arg: Int, data: Any?) {
            val notice = data as? UserNotification ?: return
            HideUserNotificationAction(this@NewsfeedFragment, notice).invoke()
        }
    }

    override fun setNotifications(notifications: List<UserNotification>) {
        // Copied so the adapter does not share the presenter's list.
        feedAdapter?.setItems(ArrayList(notifications))
    }

    override fun showNotification(notification: UserNotification, order: Long) {}

    override fun showSuggest(situationalSuggest: SituationalSuggest) {}

    override fun showSkeleton() {
        // The skeleton is the paginated view's loading state; hideSkeleton switches back to the
        // list.
        paginatedView?.showLoading()
    }

    override fun hideSkeleton() {
        paginatedView?.showList()
    }

    override fun showEmptyState() {
        // The empty state is the placeholder row above the entries, not a separate view.
        placeholderRow.shown = true
    }

    override fun hideEmptyState() {
        placeholderRow.shown = false
    }

    override fun showStoriesBar() {}

    override fun hideStories() {}

    override fun showStories() {}

    override fun showOnboarding() {}

    override fun showStoriesResponse(response: GetStoriesResponse) {}

    override fun onStoryAppUpdated(event: StoryAppUpdateEvent) {}

    override fun setTopPadding(y: Int) {
        // Only the top padding changes; the other sides keep their values.
        recyclerView?.let { it.setPadding(it.paddingLeft, y, it.paddingRight, it.paddingBottom) }
    }

    /**
     * Counts only the entries' adapter, so the notice, posting and placeholder rows never make the
     * feed look non-empty.
     */
    override fun isFeedEmpty(): Boolean = adapter.itemCount == 0

    override fun getSectionTitle(): String? = null

    override fun scrollToTop(): Boolean {
        val list = recyclerView ?: return false
        // Uses the same at-top test as isOnTop. Otherwise the list jumps to the top without
        // animation, and true reports that it moved.
        if (getFirstVisiblePosition() == 0 && getFirstItemTop() >= 0) return false
        list.scrollToPosition(0)
        return true
    }

    override fun setSwipeEnabled(enabled: Boolean) {
        // The swipe is the base list's pull-to-refresh.
        setRefreshEnabled(enabled)
    }

    override fun postAction(action: () -> Unit) {
        recyclerView?.post(action)
    }

    override fun getColumnCount(): Int = 1

    /**
     * getOffset and getHeaderCount both return the base class's adapter offset.
     */
    override fun getOffset(): Int = getAdapterOffset()

    override fun onItemRangeInserted(position: Int, itemCount: Int) {
        // Positions are those of the entries' adapter, not of the merged list.
        adapter.notifyItemRangeInserted(position, itemCount)
    }

    override fun onItemRangeRemoved(position: Int, itemCount: Int) {
        adapter.notifyItemRangeRemoved(position, itemCount)
    }

    override fun onEntryUpdated2(entry: NewsEntry) {
        onEntryUpdated(entry)
    }

    override fun onEntryAdded(entry: NewsEntry) {}

    override fun getHeaderCount(): Int = getAdapterOffset()

    /** The laid-out child that [position] (counted from the first visible row) is. */
    override fun getEntryIndex(position: Int): Int {
        // Falls back to the given position when there is no list, the layout manager is not
        // linear, or the row is not laid out. For example, first visible 10 and position 2 look up
        // the view of row 12 and return its child index.
        val layoutManager = recyclerView?.layoutManager as? LinearLayoutManager ?: return position
        val first = layoutManager.findFirstVisibleItemPosition()
        val view = layoutManager.findViewByPosition(first + position) ?: return position
        return recyclerView?.indexOfChild(view) ?: position
    }

    /** An entry's rows changed (a like, a vote ...): they are built again. */
    override fun onEntryUpdated(entry: NewsEntry?) {
        entry ?: return
        // The rows are not rebuilt here; event 101 carries the entry out on the controller's bus.
        com.vk.newsfeed.controllers.NewsfeedController.eventBus().fire(101, entry)
    }

    override fun onEntryDetached(entry: NewsEntry?) {}

    /**
     * The stories bar over the feed and its tip (StoriesHintRunnable): the app has no stories, so the
     * feed shows no bar (null) and no tip is placed (-1, no anchor).
     */
    var storiesAdapter: StoriesHeaderAdapter? = null
    var storiesHintPosition = -1
    var storiesHintAnchor: View? = null

    /** The tip shown over the feed (one at a time), closed when the feed's view goes. */
    private var hint: Dismissable? = null

    fun showHint(hint: Dismissable?) {
        // Any earlier hint is dismissed first, so at most one is open; null just closes the
        // current one.
        this.hint?.dismiss()
        this.hint = hint
    }

    override fun onDestroyView() {
        // The notice listener is removed and the hint closed before the base view is torn down.
        NewsfeedController.eventBus().removeListener(noticeListener)
        hint?.dismiss()
        hint = null
        super.onDestroyView()
    }

    companion object {
        /** The camera of the feed's toolbar (CameraHintAction's tip opens it): the camera for a story, from the feed. */
        @JvmStatic
        fun openCamera(view: View) {
            // Any attached view works; only its context is used for the launch.
            CameraBuilder("news", "newsfeed_toolbar").launch(view.context)
        }
    }
}
