/*
 * Hosts a scrolling feed of news entries: a subclass supplies the presenter, whose data set backs
 * a shared display-item adapter, and the fragment serves as the view that presenter drives. Taps
 * on an entry are routed to a screen chosen by the entry's type, or by the content inside a fave
 * entry, and anything left unhandled opens through the generic post builder. The helpers for video
 * autoplay, HTML5 entries, story blocks, post view timing and holder visibility are built in
 * onViewCreated, after onCreateView has found the list. They are then paused and resumed with the
 * fragment. RecyclerObserverImpl keeps weak lists of attached holders so that scroll, rotation and
 * keyboard events can be fanned out to them. ScrollListenerImpl routes list scrolling through
 * dispatchScrolled and dispatchScrollState to the presenter and the helpers.
 */
package com.vk.newsfeed

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import androidx.annotation.CallSuper
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.google.android.material.appbar.AppBarLayout
import com.vk.articles.ArticleFragment
import com.vk.articles.preload.WebCacheRecyclerViewHelper
import com.vk.bridges.AuthBridge
import com.vk.bridges.PostsBridgeProvider
import com.vk.common.links.LinkUtils
import com.vk.common.links.openNarrative
import com.vk.common.links.openReply
import com.vk.common.links.openTopic
import com.vk.common.links.openVideo
import com.vk.core.dialogs.actionspopup.ActionsPopup
import com.vk.core.extensions.ActivityExt
import com.vk.core.fragments.BaseFragment
import com.vk.core.fragments.FragmentImpl
import com.vk.core.ui.CardItemDecorator
import com.vk.core.util.KeyboardUtils
import com.vk.core.util.Screen
import com.vk.core.vc.KeyboardController
import com.vk.discover.DiscoverFragment
import com.vk.dto.attachments.SnippetAttachment
import com.vk.dto.common.Good
import com.vk.dto.narratives.Narrative
import com.vk.dto.newsfeed.entries.FaveEntry
import com.vk.dto.newsfeed.entries.Html5Entry
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.dto.newsfeed.entries.Post
import com.vk.extensions.ContextExt
import com.vk.extensions.RecyclerPaginatedViewExt
import com.vk.extensions.findViewSafe
import com.vk.extensions.isClickLocked
import com.vk.fave.FaveReporter
import com.vk.im.ui.utils.recyclerview.GrowingRecycledViewPool
import com.vk.libvideo.autoplay.AutoPlay
import com.vk.libvideo.autoplay.AutoPlayProvider
import com.vk.libvideo.autoplay.VideoRecyclerViewHelper
import com.vk.lists.PaginatedRecyclerAdapter
import com.vk.lists.PaginationHelper
import com.vk.lists.buildAndBindPaginationHelper
import com.vk.lists.RecyclerPaginatedView
import com.vk.lists.SimpleAdapter
import com.vk.log.L
import com.vk.music.common.Music
import com.vk.music.player.PlayerModel
import com.vk.music.podcasts.episode.PodcastEpisodeFragment
import com.vk.navigation.ActivityLaunchers
import com.vk.navigation.NavigatorKeys
import com.vk.navigation.NavigationDelegateProvider
import com.vk.navigation.fragments.FragmentWithAutoPlay
import com.vk.newsfeed.adapters.PostDisplayItemsAdapter
import com.vk.newsfeed.adapters.RecyclerViewObserver
import com.vk.newsfeed.contracts.EntriesListContract
import com.vk.newsfeed.contracts.EntriesListView
import com.vk.newsfeed.controllers.PostsController
import com.vk.newsfeed.holders.BaseNewsEntryHolder
import com.vk.newsfeed.holders.Html5Holder
import com.vk.newsfeed.holders.InlineWriteBarHolder
import com.vk.newsfeed.holders.poster.PosterHolder
import com.vk.newsfeed.html5.Html5StateController
import com.vk.newsfeed.html5.Html5ViewPool
import com.vk.stickers.PauseAnimationScrollListener
import com.vk.stickers.StickersView
import com.vk.stickers.keyboard.KeyboardPopup
import com.vk.stories.StoriesController
import com.vk.stories.holders.StoriesBlockHolder
import com.vk.utils.sensors.RotationSensorEventProvider
import com.vk.utils.sensors.RotationSensorManager
import com.vtosters.lite.R
import com.vtosters.lite.ViewUtils
import com.vtosters.lite.api.newsfeed.NewsfeedIgnoreItem
import com.vtosters.lite.attachments.ArticleAttachment
import com.vtosters.lite.attachments.MarketAttachment
import com.vtosters.lite.attachments.PodcastAttachment
import com.vtosters.lite.attachments.VideoAttachment
import com.vtosters.lite.data.Analytics
import com.vtosters.lite.data.PostInteract
import com.vtosters.lite.fragments.market.GoodFragment
import com.vtosters.lite.ui.ToolbarHelper
import com.vtosters.lite.ui.posts.PostDisplayContext
import com.vtosters.lite.ui.posts.PostDisplayItem
import io.reactivex.disposables.Disposable
import java.lang.ref.WeakReference
import me.grishka.appkit.preloading.RecyclerToListViewScrollListener
import com.vk.lists.MergedAdapter
import me.grishka.appkit.views.UsableRecyclerView

/**
 * Subclasses must implement createPresenter and may change the layout, layout manager or card
 * decoration through the open hooks. The fragment is also registered as the adapter's entry
 * callback.
 */
abstract class EntriesListFragment<P : EntriesListContract> : BaseFragment(), EntriesListView, FragmentWithAutoPlay {
    protected val playerModel: PlayerModel = Music.Dependencies.playerModelFactory.createPlayerModel()
    /**
     * The first access is the adapter initializer below, so createPresenter runs inside this base
     * constructor, before any subclass property initializers.
     */
    protected val presenter: P by lazy { createPresenter() }
    protected var toolbar: Toolbar? = null
        private set
    protected var paginatedView: RecyclerPaginatedView? = null
        private set
    /**
     * Mirrors the flag given to setHasOptionsMenu so that rebuildToolbarMenu can decide whether to
     * inflate the menu into the fragment's own toolbar.
     */
    private var hasOptionsMenu = false
    /**
     * inflateView reads this, so setCompactLayout or setDenseLayout only take effect when called
     * before onCreateView.
     */
    private var layoutId = R.layout.recycler
    protected var cardDecorator: CardItemDecorator? = null
        private set
    /**
     * Holds the list's original animator, saved in onCreateView before the list is left without
     * one. enableItemAnimations(true) puts this instance back.
     */
    private var itemAnimator: RecyclerView.ItemAnimator? = null
    /**
     * One-shot callback; the wrapper built in setOnResumeCallback clears this field after it runs.
     */
    private var resumeCallback: (() -> Unit)? = null
    private var postTimeChecker: PostTimeChecker? = null
    private var visibilityTracker: RecyclerHolderVisibilityTracker? = null
    protected var videoHelper: VideoRecyclerViewHelper? = null
        private set
    /**
     * Reported to autoplay as the visible position; the base value is 0.
     */
    open val selectedIndex: Int = 0
    private var discoverHolder: DiscoverFragment.ShadowController? = null
    protected val html5Pool = Html5ViewPool()
    private val postDisplayContext = PostDisplayContext.Builder().setFeedMode().build()
    private val pauseAnimationListener = PauseAnimationScrollListener()
    private var recyclerScrollListener: RecyclerToListViewScrollListener? = null
    private var inlineWriteBarCallback: InlineWriteBarHolderCallbackImpl? = null
    private val rotationListener = RotationSensorListener()
    /**
     * Built on the presenter's data set at construction, so the adapter and presenter share the
     * same list of display items.
     */
    protected val adapter = PostDisplayItemsAdapter(presenter.getDataSet())

    init {
        // Holder clicks on an entry open the actions menu rather than the entry itself.
        adapter.entryListener = object : BaseNewsEntryHolder.ClickListener {
            override fun onEntryClick(view: View, entry: NewsEntry) {
                showItemOptions(view, entry)
            }
        }
        adapter.entryCallback = this
        adapter.animationScrollController = pauseAnimationListener
        adapter.activityLauncher = ActivityLaunchers.from(this)
        adapter.observer = RecyclerObserverImpl()
        adapter.html5ViewPool = html5Pool
    }

    private var stickersView: StickersView? = null
    private var keyboardPopup: KeyboardPopup? = null
    private var anchorView: View? = null
    private var appBarLayout: AppBarLayout? = null
    /**
     * Reused buffer for getLocationOnScreen, which writes x at index 0 and y at index 1.
     */
    private val locationBuffer = intArrayOf(0, 0)
    /**
     * Weak references are added when a holder attaches and removed when it is recycled. Readers
     * call get() with a null check, so a cleared reference is skipped.
     */
    val inlineWriteBarHolders = ArrayList<WeakReference<InlineWriteBarHolder>>()
    /**
     * Poster holders listed here receive both list scroll deltas and rotation sensor values.
     */
    private val posterHolders = ArrayList<WeakReference<PosterHolder>>()
    private val keyboardListener = KeyboardVisibilityListener()
    private val autoPlayProvider = AutoPlayProviderImpl()
    private val scrollListener = ScrollListenerImpl()
    private var html5StateController: Html5StateController? = null
    private var storiesController: StoriesBlocksEventController? = null
    private var actionsPopup: ActionsPopup? = null
    private val isShadowOnScroll by lazy { arguments?.getBoolean("shadow_on_scroll") == true }
    /**
     * Remembered so the shadow setting can be reapplied when onConfigurationChanged recreates the
     * decorator.
     */
    private var cardShadowEnabled = true

    /**
     * Snippets that carry an article open the article screen, but only if toArticle succeeds;
     * other snippets open their link. Every path returns true, even with no activity, so openEntry
     * stops here.
     */
    private fun openSnippet(attachment: SnippetAttachment): Boolean {
        val activity = activity ?: return true
        if (attachment.article != null) {
            val article = attachment.toArticle()
            if (article != null) {
                ArticleFragment.show(activity, article)
            }
        } else {
            LinkUtils.openLink(activity, attachment.link.url, attachment.referrer, attachment.link.extras)
        }
        return true
    }

    /**
     * Narratives the user cannot see, or a missing activity, still count as handled, so nothing
     * opens.
     */
    private fun openStory(narrative: Narrative): Boolean {
        if (!narrative.canSee) {
            return true
        }
        val activity = activity ?: return true
        openNarrative(activity, narrative, StoriesController.SourceType.FAVE)
        return true
    }

    private fun openArticle(attachment: ArticleAttachment): Boolean {
        activity?.let { activity ->
            ArticleFragment.open(activity, attachment.getArticle())
        }
        return true
    }

    /**
     * Needs no activity because the builder opens from this fragment. The podcast's track code is
     * passed as the source.
     */
    private fun openPodcast(attachment: PodcastAttachment): Boolean {
        val builder = PodcastEpisodeFragment.Builder(attachment.track.ownerId, attachment.track.id)
        builder.withRef(presenter.getSourceRef())
        builder.withSource(attachment.track.trackCode)
        builder.open(this)
        return true
    }

    private fun openVideoAttachment(attachment: VideoAttachment): Boolean {
        val activity = activity ?: return true
        openVideo(activity, attachment.video, getRef())
        return true
    }

    /**
     * Chooses a screen from the post type string. Unknown types return false, so openEntry falls
     * back to the generic builder. Only the "post" branch reports an open interaction.
     */
    private fun openPost(post: Post): Boolean {
        when (post.getPostType()) {
            "market" -> {
                activity?.let { activity ->
                    GoodFragment.Builder(MarketAttachment.getSource(), post.getOwnerId(), post.getPostId()).open(activity)
                }
                return true
            }
            "post" -> {
                val builder = PostsBridgeProvider.get().createBuilder(post)
                builder.setReferrer(presenter.getSourceRef(), trackCode)
                builder.startFrom(this)
                PostInteract.create(post, presenter.getSourceRef())?.report(PostInteract.Type.open)
                return true
            }
            "reply" -> {
                activity?.let { activity ->
                    openReply(activity, "${post.getOwnerId()}_${post.getParentPostId()}", post.getPostId().toString(), null)
                }
                return true
            }
            "topic" -> {
                // The page offset rounds the comment count down to a multiple of 20: 47 comments
                // give 40, exactly 40 gives 40, and fewer than 20 give 0. The owner id is passed
                // as its absolute value.
                activity?.let { activity ->
                    // start from the page of 20 comments that holds the last ones
                    openTopic(activity, Math.abs(post.getOwnerId()), post.getPostId(), post.getCommentsCount() - post.getCommentsCount() % 20, null)
                }
                return true
            }
        }
        return false
    }

    private fun openGood(good: Good): Boolean {
        // The good opens with the fave source when the fragment's ref is "fave"; every other ref
        // uses wall.
        val source = if (getRef() == "fave") {
            GoodFragment.Builder.Source.fave
        } else {
            GoodFragment.Builder.Source.wall
        }
        GoodFragment.Builder(source, good).open(this)
        return true
    }

    /**
     * Does nothing once the view is gone, so delayed actions requested after onDestroyView are
     * dropped.
     */
    private fun runDelayed(action: () -> Unit, delayMs: Long) {
        view?.postDelayed(action, delayMs)
    }

    private val trackCode: String?
        get() = arguments?.getString(NavigatorKeys.TRACK_CODE)

    /**
     * Always clears the toolbar menu first, so turning the menu off leaves it empty. Any
     * throwable, including the one from the non-null assertion when there is no activity, is
     * logged and not rethrown.
     */
    private fun rebuildToolbarMenu() {
        try {
            val toolbar = toolbar ?: return
            toolbar.menu.clear()
            if (!hasOptionsMenu) {
                return
            }
            onCreateOptionsMenu(toolbar.menu, activity?.menuInflater!!)
        } catch (th: Throwable) {
            L.error(th)
        }
    }

    /**
     * The overlay is refreshed 100 ms later, and only if the view still exists then.
     */
    private fun updateViewPostTimeDebugOverlayDelayed() {
        runDelayed({
            postTimeChecker?.updateDebugOverlay()
        }, 100L)
    }

    /**
     * Finds the MergedAdapter, either set directly or wrapped inside a PaginatedRecyclerAdapter,
     * and returns where this fragment's adapter starts inside it. It returns 0 when the list has
     * any other adapter or none.
     */
    override fun getAdapterOffset(): Int {
        val listAdapter = recyclerView?.adapter
        val mergeAdapter = when (listAdapter) {
            is PaginatedRecyclerAdapter<*> -> listAdapter.wrappedAdapter as? MergedAdapter
            is MergedAdapter -> listAdapter
            else -> null
        }
        return mergeAdapter?.offsetOf(adapter) ?: 0
    }

    /**
     * Reads the child at the index given by getEntryIndex(0). It returns null when there is no
     * list, no such child, or the holder is not an entry holder.
     */
    override fun getCurrentEntry(): NewsEntry? {
        val list = paginatedView?.recyclerView ?: return null
        val child = list.getChildAt(getEntryIndex(0)) ?: return null
        val holder = list.getChildViewHolder(child) as? BaseNewsEntryHolder<*> ?: return null
        return holder.entry
    }

    override fun getVisibleCount(): Int {
        return adapter.itemCount
    }

    /**
     * The fallback 0 applies only without a list or with a non-linear layout manager. An empty
     * list yields RecyclerView.NO_POSITION from the layout manager.
     */
    override fun getLastVisiblePosition(): Int {
        return (paginatedView?.recyclerView?.layoutManager as? LinearLayoutManager)?.findLastVisibleItemPosition() ?: 0
    }

    /**
     * Re-runs view time and visibility checks after a refresh. Overrides must call super.
     */
    @CallSuper
    override fun refreshAll() {
        postTimeChecker?.check()
        visibilityTracker?.update()
        if (Analytics.instance().viewPostTime.isDebugEnabled()) {
            updateViewPostTimeDebugOverlayDelayed()
        }
    }

    /**
     * Returns the pixel top of the first completely visible item, or 0 when that position has no
     * laid-out view.
     */
    override fun getFirstItemTop(): Int {
        val layoutManager = paginatedView?.recyclerView?.layoutManager as? LinearLayoutManager ?: return 0
        return layoutManager.findViewByPosition(getFirstCompletelyVisiblePosition())?.top ?: 0
    }

    override fun getFirstVisiblePosition(): Int {
        return (paginatedView?.recyclerView?.layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition() ?: 0
    }

    override fun isLoadingMore(): Boolean {
        return videoHelper?.getPlayingNow()?.isPlaying() == true
    }

    override fun isEmptyState(): Boolean {
        return !isHidden && !isRemoving
    }

    override fun showProgress() {
        html5Pool.clear()
    }

    override fun hideProgress() {
        html5StateController?.stopAll()
    }

    /**
     * Acts only when the fragment becomes hidden: it closes the write bar keyboard and popup and
     * the actions menu.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) return
        inlineWriteBarCallback?.hideKeyboard()
        inlineWriteBarCallback?.dismissPopup()
        actionsPopup?.dismiss()
        actionsPopup = null
    }

    /**
     * New data can change which videos and HTML5 entries are on screen, so both helpers
     * re-evaluate.
     */
    override fun onDataLoaded() {
        videoHelper?.onVisibilityChanged()
        html5StateController?.update()
    }

    /**
     * Factory passed to setupCardDecorator in onCreateView and again on configuration change; the
     * base returns null.
     */
    protected open fun createItemDecorator(): ((RecyclerView, Boolean) -> CardItemDecorator)? {
        return null
    }

    protected fun setCompactLayout() {
        layoutId = R.layout.recycler_compact
    }

    protected val recyclerView: RecyclerView?
        get() = paginatedView?.recyclerView

    protected open fun inflateView(layoutInflater: LayoutInflater, container: ViewGroup?): View {
        return layoutInflater.inflate(layoutId, container, false)
    }

    /**
     * Requires paginatedView, so it may only be called after onCreateView has found R.id.list.
     */
    override fun createPagination(builder: PaginationHelper.Builder): PaginationHelper {
        return builder.buildAndBindPaginationHelper(paginatedView!!)
    }

    /**
     * Fans one scroll step out to the list-style scroll listener, the view time checker, the
     * visibility tracker and every live poster holder. The debug overlay is refreshed only for a
     * zero vertical step while scrolled to the very top.
     */
    open fun dispatchScrolled(dx: Int, dy: Int) {
        val list = paginatedView?.recyclerView ?: return
        recyclerScrollListener?.onScrolled(list, dx, dy)
        postTimeChecker?.let {
            it.check()
            if (Analytics.instance().viewPostTime.isDebugEnabled() && dy == 0 && list.computeVerticalScrollOffset() == 0) {
                updateViewPostTimeDebugOverlayDelayed()
            }
        }
        visibilityTracker?.update()
        for (i in 0 until posterHolders.size) {
            posterHolders.getOrNull(i)?.get()?.onListScrolled(dx, dy)
        }
    }

    /**
     * For entry holders, the rectangle spans every consecutive child bound to the same entry. With
     * children A1, A2, B and the view on A1, top is A1.top and bottom is A2.bottom once B is
     * reached. If A's children run to the last child, bottom is the list height. Children without
     * an entry holder are skipped and do not end the span.
     */
    override fun getSelectorBounds(view: View, rect: Rect) {
        val list = paginatedView?.recyclerView ?: return
        val viewHolder = list.getChildViewHolder(view)
        if (viewHolder !is BaseNewsEntryHolder<*>) {
            rect.set(view.left, view.top, view.right, view.bottom)
            return
        }
        rect.left = view.left
        rect.right = view.right
        val newsEntry = viewHolder.entry
        var first = false
        var inEntry = false
        val childCount = list.childCount
        for (index in 0 until childCount) {
            val child = list.getChildAt(index) ?: break
            val childEntry = (list.getChildViewHolder(child) as? BaseNewsEntryHolder<*>)?.entry ?: continue
            if (!first && newsEntry == childEntry) {
                rect.top = child.top
                first = true
                inEntry = true
            } else if (inEntry && newsEntry != childEntry) {
                rect.bottom = list.getChildAt(index - 1).bottom
                inEntry = false
                break
            }
        }
        if (inEntry) {
            rect.bottom = list.height
        }
    }

    /**
     * Menu contents come from the presenter's actions source, hide permission and flags.
     * actionsPopup is cleared on action click and on dismiss, so onHiddenChanged only dismisses a
     * popup that is still showing.
     */
    open fun showItemOptions(view: View, entry: NewsEntry) {
        val builder = NewsEntryActionsMenuBuilder(entry)
        builder.setActionsSource(presenter.getActionsSource())
        builder.setCanHide(presenter.canHideEntry(entry))
        builder.setMenuFlags(presenter.getMenuFlags())
        builder.setOnActionClickListener(object : NewsEntryActionsListener {
            override fun onActionClick(popup: ActionsPopup?, actionId: Int) {
                presenter.onActionSelected(this@EntriesListFragment, actionId, entry)
                popup?.dismiss()
                actionsPopup = null
            }
        })
        val popup = builder.build(view)
        popup.show()
        actionsPopup = popup
        actionsPopup?.setOnDismissListener {
            actionsPopup = null
        }
    }

    /**
     * Only a UsableRecyclerView accepts list-style listeners; for any other list the call is
     * ignored.
     */
    open fun addScrollListener(scrollListener: AbsListView.OnScrollListener) {
        (paginatedView?.recyclerView as? UsableRecyclerView)?.addListScrollListener(scrollListener)
    }

    override fun bindWebCacheHelper(helper: WebCacheRecyclerViewHelper) {
        paginatedView?.recyclerView?.let {
            helper.bind(it)
        }
    }

    override fun showHtml5Entry(newsEntry: Html5Entry) {
        html5Pool.prepare(newsEntry)
    }

    override fun addDisposable(disposable: Disposable) {
        disposeOnDestroy(disposable)
    }

    /**
     * After 100 ms, animations are turned off. If an animator existed at call time, block waits
     * until that animator reports no running animations; otherwise it runs at once.
     */
    override fun disableItemAnimations(block: () -> Unit) {
        val animator = paginatedView?.recyclerView?.itemAnimator
        runDelayed({
            enableItemAnimations(false)
            if (animator != null) {
                animator.isRunning { block() }
            } else {
                block()
            }
        }, 100L)
    }

    override fun postActionDelayed(action: () -> Unit, delayMS: Long) {
        runDelayed(action, delayMS)
    }

    protected val isTabMode: Boolean
        get() = arguments?.getBoolean("tab_mode") == true

    /**
     * Does nothing in multi-window mode. It collapses the app bar, then on the next list frame
     * puts the item just above the keyboard. For example, anchor bottom 1920, keyboard 800, offset
     * 100 and list top 200 give an offset of 820 px from the list top.
     */
    override fun scrollToPositionAboveKeyboard(position: Int, offset: Int) {
        val activity = activity
        if (activity != null && ActivityExt.isInMultiWindow(activity)) {
            return
        }
        appBarLayout?.setExpanded(false, false)
        recyclerView?.post {
            recyclerView?.getLocationOnScreen(locationBuffer)
            val listTop = locationBuffer.last()
            val layoutManager = recyclerView?.layoutManager as? LinearLayoutManager
            val bottom = anchorView?.bottom ?: Screen.height()
            val keyboardHeight = KeyboardController.getKeyboardHeight()
            layoutManager?.scrollToPositionWithOffset(position, bottom - keyboardHeight - offset - listTop)
        }
    }

    override fun unbindWebCacheHelper(helper: WebCacheRecyclerViewHelper) {
        paginatedView?.recyclerView?.let {
            helper.unbind(it)
        }
    }

    open fun getSimpleAdapter(): SimpleAdapter<*, RecyclerView.ViewHolder> {
        return adapter
    }

    override fun scrollToPositionWithOffset(position: Int, offset: Int) {
        (paginatedView?.recyclerView?.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(position, offset)
    }

    /**
     * Only entries that NewsfeedIgnoreItem.canIgnore accepts are ignored, and only while an
     * activity is attached.
     */
    override fun ignoreEntry(entry: NewsEntry) {
        if (NewsfeedIgnoreItem.canIgnore(entry)) {
            val activity = activity ?: return
            PostsController.ignore(activity, entry, presenter.getSourceRef())
        }
    }

    protected abstract fun createPresenter(): P

    /**
     * No-op when there is no checker, which is the case in tab mode or before the view is created.
     */
    override fun onEntryShown(entry: NewsEntry) {
        postTimeChecker?.markShown(entry, System.currentTimeMillis())
    }

    /**
     * Only one callback may be pending. It runs at once if the fragment is already resumed,
     * otherwise at the next onResume, and then clears itself. A second call while one is pending
     * is dropped with a warning.
     */
    override fun setOnResumeCallback(callback: () -> Unit) {
        if (resumeCallback == null) {
            resumeCallback = {
                callback()
                resumeCallback = null
            }
            if (isResumed) {
                resumeCallback?.invoke()
            }
        } else {
            L.warn("You're trying to overwrite the callback before it was invoked! Fix it or switch to a collection")
        }
    }

    override fun getPostContext(): PostDisplayContext {
        return postDisplayContext
    }

    /**
     * The index is not used; only autoplay visibility is recomputed.
     */
    override fun setSelectedPosition(index: Int) {
        videoHelper?.onVisibilityChanged()
    }

    /**
     * Checks run in order: global click lock, the entry's own click-disabled flag, excluded types,
     * then type-specific openers. Anything still unhandled, including fave content of other types
     * and posts of unknown type, opens through the generic builder. A null entry passes the checks
     * and opens nothing. Exceptions are logged.
     */
    override fun openEntry(entry: NewsEntry?) {
        try {
            if (isClickLocked()) {
                return
            }
            if (entry != null && entry.isClickDisabled()) {
                return
            }
            // entries of these types are not opened on click
            when (entry?.getType()) {
                9, 7, 11, 20, 25, 29, 30 -> return
            }
            if (entry is Post) {
                if (openPost(entry)) {
                    return
                }
            } else if (entry is FaveEntry) {
                val favable = entry.getFaveItem().getContent()
                // Fave opens are reported only when the source ref is "fave".
                if (presenter.getSourceRef() == "fave") {
                    FaveReporter.reportOpen(entry, favable)
                }
                if (favable is Good) {
                    if (openGood(favable)) {
                        return
                    }
                } else if (favable is Post) {
                    if (openPost(favable)) {
                        return
                    }
                } else if (favable is ArticleAttachment) {
                    if (openArticle(favable)) {
                        return
                    }
                } else if (favable is SnippetAttachment) {
                    if (openSnippet(favable)) {
                        return
                    }
                } else if (favable is VideoAttachment) {
                    if (openVideoAttachment(favable)) {
                        return
                    }
                } else if (favable is PodcastAttachment) {
                    if (openPodcast(favable)) {
                        return
                    }
                } else if (favable is Narrative && openStory(favable)) {
                    return
                }
            }
            if (entry != null) {
                val builder = PostsBridgeProvider.get().createBuilder(entry)
                builder.setReferrer(presenter.getSourceRef(), trackCode)
                builder.startFrom(this)
                PostInteract.create(entry, presenter.getSourceRef())?.report(PostInteract.Type.open)
            }
        } catch (e: Exception) {
            L.logError("vk", e)
        }
    }

    /**
     * Uses getRef() as referrer and asks the post screen to scroll to comments; a null entry does
     * nothing.
     */
    override fun openEntryComments(entry: NewsEntry?) {
        entry?.let {
            val builder = PostsBridgeProvider.get().createBuilder(it)
            builder.setReferrer(getRef(), trackCode)
            builder.scrollToComments()
            builder.startFrom(this)
        }
    }

    /**
     * The presenter's source ref wins; its plain ref is used only when the source ref is null.
     */
    override fun getRef(): String? {
        return presenter.getSourceRef() ?: presenter.getRef()
    }

    override fun setRefreshEnabled(refreshEnabled: Boolean) {
        paginatedView?.setSwipeRefreshEnabled(refreshEnabled)
    }

    protected fun setDenseLayout() {
        layoutId = R.layout.recycler_dense
    }

    /**
     * If the list's current animator is busy, the swap waits until its animations finish. Enabling
     * restores the animator saved in onCreateView, which is null if the list had none.
     */
    override fun enableItemAnimations(enable: Boolean) {
        val list = paginatedView?.recyclerView
        val block = {
            list?.itemAnimator = if (enable) this.itemAnimator else null
        }
        val animator = list?.itemAnimator
        if (animator != null) {
            animator.isRunning { block() }
            return
        }
        block()
    }

    /**
     * The inline write bar gets the first chance to consume back, then the presenter, then the
     * base fragment.
     */
    override fun onBackPressed(): Boolean {
        if (inlineWriteBarCallback?.onBackPressed() == true) {
            return true
        }
        return presenter.handleBackPressed() || super.onBackPressed()
    }

    /**
     * Only forwards results to the inline write bar; overrides must call super.
     */
    @CallSuper
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        inlineWriteBarCallback?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // Resets the shared market attachment source to wall every time the fragment attaches.
        MarketAttachment.setSource(GoodFragment.Builder.Source.wall)
    }

    /**
     * Rebuilds the card decorator for the new configuration and reapplies the stored shadow
     * setting, then hides the keyboard.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        presenter.onConfigurationChanged(newConfig)
        cardDecorator = paginatedView?.let {
            RecyclerPaginatedViewExt.setupCardDecorator(it, createItemDecorator())
        }
        cardDecorator?.setShadowEnabled(cardShadowEnabled)
        activity?.let { context ->
            KeyboardUtils.hideKeyboard(context)
        }
    }

    /**
     * Default vertical layout using the layout manager that tolerates recycle failures.
     */
    protected open fun onCreateLayoutManager(): RecyclerView.LayoutManager {
        val layoutManager = FocusableLinearLayoutManager(activity, this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        return layoutManager
    }

    /**
     * Ensures authorization, inflates the layout, then configures the list's layout manager, view
     * pool, adapter, refresh switch and decoration. The sticker keyboard popup is anchored to the
     * activity's root coordinator, or to the list's root view when that is absent. The inline
     * write bar callback shares that popup, anchor and holder list.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        AuthBridge.get().ensureAuthorized()
        val view = inflateView(inflater, container)
        toolbar = view.findViewSafe(R.id.toolbar)
        paginatedView = view.findViewSafe(R.id.list)
        paginatedView?.let { paginated ->
            paginated.recyclerView.layoutManager = onCreateLayoutManager()
            paginated.recyclerView.setRecycledViewPool(GrowingRecycledViewPool())
            paginated.recyclerView.setHasFixedSize(true)
            paginated.setAdapter(getSimpleAdapter())
            setRefreshEnabled(presenter.isRefreshEnabled())
            cardDecorator = RecyclerPaginatedViewExt.setupCardDecorator(paginated, createItemDecorator())
            val list = paginated.recyclerView
            if (list is UsableRecyclerView) {
                list.setSelectorBoundsProvider(this)
            }
            // The original animator is kept with change animations off and then detached, so the
            // list starts without item animations until enableItemAnimations(true).
            val animator = list?.itemAnimator
            if (animator != null) {
                this.itemAnimator = animator
                if (animator is SimpleItemAnimator) {
                    animator.supportsChangeAnimations = false
                }
            }
            list?.itemAnimator = null
            // Any layout change of the list re-runs the post view time check.
            paginated.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
                postTimeChecker?.check()
            }
        }
        val activity: Activity? = activity
        if (activity != null) {
            val stickers = StickersView(activity)
            anchorView = activity.findViewById(R.id.root_coordinator)
            if (anchorView == null) {
                anchorView = recyclerView?.rootView
            }
            anchorView?.let {
                keyboardPopup = KeyboardPopup(activity, it, stickers, false)
            }
            stickersView = stickers
        }
        appBarLayout = recyclerView?.rootView?.findViewSafe<AppBarLayout>(2131361957)
        val callback = InlineWriteBarHolderCallbackImpl(this, stickersView, keyboardPopup, anchorView, inlineWriteBarHolders)
        inlineWriteBarCallback = callback
        adapter.writeBarListener = callback
        discoverHolder = view.findViewById<View>(R.id.discover_recycler)?.let {
            DiscoverFragment.ShadowController(it)
        }
        return view
    }

    /**
     * Releases helpers created in onViewCreated and tells the presenter before the base class
     * destroys the fragment.
     */
    override fun onDestroy() {
        videoHelper?.onDestroy()
        videoHelper = null
        recyclerScrollListener = null
        html5StateController?.onDestroy()
        html5StateController = null
        storiesController = null
        presenter.onDestroy()
        KeyboardController.removeListener(keyboardListener)
        super.onDestroy()
    }

    /**
     * The scroll listener is removed before paginatedView is nulled, because removal needs the
     * list.
     */
    override fun onDestroyView() {
        visibilityTracker?.release()
        paginatedView?.recyclerView?.removeOnScrollListener(scrollListener)
        presenter.onDestroyView()
        paginatedView = null
        toolbar = null
        html5StateController?.onDestroyView()
        discoverHolder = null
        super.onDestroyView()
    }

    override fun onDetach() {
        toolbar?.setOnClickListener(null)
        super.onDetach()
    }

    /**
     * Undoes onResume: sensor and keyboard listeners are removed, HTML5 and sticker animations
     * paused, view timing stopped and story events unsubscribed.
     */
    override fun onPause() {
        RotationSensorManager.removeListener(rotationListener)
        KeyboardController.removeListener(keyboardListener)
        presenter.onViewPaused(this)
        html5StateController?.onPause()
        activity?.let { context ->
            KeyboardUtils.hideKeyboard(context)
        }
        pauseAnimationListener.pause()
        postTimeChecker?.stop()
        storiesController?.unsubscribe()
        super.onPause()
    }

    /**
     * The pending resume callback runs only after the presenter is resumed, the listeners are
     * registered and the timing and visibility checks are refreshed.
     */
    override fun onResume() {
        super.onResume()
        pauseAnimationListener.resume()
        activity?.let { context ->
            KeyboardUtils.hideKeyboard(context)
        }
        presenter.onViewResumed(this)
        html5StateController?.onResume()
        KeyboardController.addListener(keyboardListener)
        RotationSensorManager.addListener(rotationListener)
        postTimeChecker?.check()
        visibilityTracker?.update()
        resumeCallback?.invoke()
        if (Analytics.instance().viewPostTime.isDebugEnabled()) {
            postTimeChecker?.updateDebugOverlay()
        }
        storiesController?.subscribe()
    }

    /**
     * Tapping the toolbar scrolls to the top. The activity must be attached here because the
     * non-null assertions below throw otherwise. Post view timing is skipped in tab mode, and
     * presenter state is restored from the arguments only after all helpers exist.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbar?.setOnClickListener {
            paginatedView?.recyclerView?.scrollToPosition(0)
        }
        paginatedView?.recyclerView?.addOnScrollListener(scrollListener)
        toolbar?.let { toolbar ->
            val activity = activity
            if (activity is NavigationDelegateProvider) {
                activity.getNavigationDelegate().setupToolbar(this, toolbar)
            } else if (ToolbarHelper.needsNavigationIcon(this)) {
                ViewUtils.setNavigationIcon(toolbar, R.drawable.ic_arrow_left_28)
            }
            toolbar.setNavigationOnClickListener {
                presenter.onNavigationClick(this)
            }
            ToolbarHelper.setup(this, toolbar)
            if (hasOptionsMenu) {
                rebuildToolbarMenu()
                toolbar.setOnMenuItemClickListener { item ->
                    onOptionsItemSelected(item)
                }
            }
        }
        // The video helper and HTML5 controller both listen to scrolling and share one autoplay
        // provider.
        val helper = VideoRecyclerViewHelper(activity!!, autoPlayProvider)
        recyclerView?.addOnScrollListener(helper)
        videoHelper = helper
        val controller = Html5StateController(activity!!, autoPlayProvider, html5Pool)
        recyclerView?.addOnScrollListener(controller)
        html5StateController = controller
        storiesController = StoriesBlocksEventController()
        paginatedView?.recyclerView?.let {
            if (!isTabMode) {
                postTimeChecker = PostTimeChecker(it, presenter)
            }
            visibilityTracker = RecyclerHolderVisibilityTracker(it)
        }
        presenter.restoreState(arguments)
        addScrollListener(pauseAnimationListener)
    }

    override fun clearCache() {
        videoHelper?.onActivityResumed()
        recyclerView?.let { list ->
            val checker = PostTimeChecker(list, presenter)
            checker.check()
            postTimeChecker = checker
        }
    }

    open fun dispatchScrollState(state: Int) {
        val list = paginatedView?.recyclerView ?: return
        recyclerScrollListener?.onScrollStateChanged(list, state)
        inlineWriteBarCallback?.onScrollStateChanged(state)
    }

    override fun reloadData() {
        videoHelper?.onActivityPaused()
        postTimeChecker?.stop()
        postTimeChecker = null
    }

    /**
     * The fragment's own toolbar is rebuilt directly; without one, the activity's options menu is
     * invalidated instead.
     */
    fun refreshOptionsMenu() {
        if (toolbar != null) {
            rebuildToolbarMenu()
        } else {
            activity?.invalidateOptionsMenu()
        }
    }

    /**
     * The flag is stored before the refresh so that rebuildToolbarMenu sees the new value.
     */
    override fun setHasOptionsMenu(hasMenu: Boolean) {
        super.setHasOptionsMenu(hasMenu)
        hasOptionsMenu = hasMenu
        refreshOptionsMenu()
    }

    override fun setTitle(title: CharSequence?) {
        toolbar?.title = title
    }

    /**
     * Stored so that a decorator recreated later gets the same setting.
     */
    fun setCardShadowEnabled(enabled: Boolean) {
        cardShadowEnabled = enabled
        cardDecorator?.setShadowEnabled(enabled)
    }

    /**
     * True only when the activity's navigation delegate reports this fragment as current; false
     * without an activity or delegate.
     */
    override fun isVisibleToUser(): Boolean {
        val activity = activity ?: return false
        return ContextExt.findNavigationDelegate(activity)?.isCurrent(this) == true
    }

    override fun getFirstCompletelyVisiblePosition(): Int {
        return (paginatedView?.recyclerView?.layoutManager as? LinearLayoutManager)?.findFirstCompletelyVisibleItemPosition() ?: 0
    }

    override fun resetScroll() {
        postTimeChecker?.stop()
    }

    /**
     * Any throwable from removing and recycling a child is swallowed. The fragment's view, if
     * still reachable through the weak reference, then hides the keyboard and drops focus.
     */
    class FocusableGridLayoutManager(context: Context?, spanCount: Int, fragment: FragmentImpl?) : GridLayoutManager(context, spanCount),
        FocusableLayout {
        private var fragmentRef = WeakReference<FragmentImpl>(fragment)

        override fun removeAndRecycleViewAt(index: Int, recycler: RecyclerView.Recycler) {
            try {
                super.removeAndRecycleViewAt(index, recycler)
            } catch (e: Throwable) {
                val view = fragmentRef.get()?.view
                if (view != null) {
                    KeyboardUtils.hideKeyboard(view)
                    view.clearFocus()
                }
            }
        }
    }

    /**
     * Linear counterpart of the grid manager, with the same handling of failed removals.
     */
    class FocusableLinearLayoutManager(context: Context?, fragment: FragmentImpl?) : LinearLayoutManager(context),
        FocusableLayout {
        private val fragmentRef = WeakReference<FragmentImpl>(fragment)

        override fun removeAndRecycleViewAt(index: Int, recycler: RecyclerView.Recycler) {
            try {
                super.removeAndRecycleViewAt(index, recycler)
            } catch (e: Throwable) {
                val view = fragmentRef.get()?.view
                if (view != null) {
                    KeyboardUtils.hideKeyboard(view)
                    view.clearFocus()
                }
            }
        }
    }

    /**
     * Forwards every scroll event to dispatchScrollState, dispatchScrolled and the presenter. With
     * shadow_on_scroll and a discover list, the shadow shows unless position 0 is first visible
     * with its top at or below 0. A top of -5 shows it, a top of 0 hides it, and a first visible
     * position of 3 shows it.
     */
    inner class ScrollListenerImpl : RecyclerView.OnScrollListener() {

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            dispatchScrollState(newState)
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            dispatchScrolled(dx, dy)
            presenter.onScrolled(dx, dy)
            if (isShadowOnScroll && discoverHolder != null) {
                val firstVisiblePosition = {
                    (recyclerView.layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition() ?: 0
                }
                discoverHolder?.let {
                    val shadowVisible = if (firstVisiblePosition() == 0) {
                        (recyclerView.findViewHolderForAdapterPosition(0)?.itemView?.top ?: 0) < 0
                    } else {
                        true
                    }
                    it.setShadowVisible(shadowVisible)
                }
            }
        }
    }

    /**
     * Exposes the list and presenter to autoplay. Every position gets the same key, the
     * presenter's source ref.
     */
    inner class AutoPlayProviderImpl : AutoPlayProvider {

        override fun getRecyclerView(): RecyclerView? {
            return paginatedView?.recyclerView
        }

        override fun getVisiblePosition(): Int {
            return selectedIndex
        }

        override fun getItemCount(): Int {
            return getVisibleCount()
        }

        override fun getAutoPlay(position: Int): AutoPlay? {
            return presenter.getAutoPlay(position)
        }

        override fun getAutoPlayKey(position: Int): String? {
            return presenter.getSourceRef()
        }
    }

    /**
     * Marker interface with no members, implemented by both layout managers.
     */
    interface FocusableLayout

    /**
     * Keyboard show and hide events are passed on to the inline write bar callback.
     */
    inner class KeyboardVisibilityListener : KeyboardController.KeyboardListener {

        override fun onKeyboardHidden() {
            inlineWriteBarCallback?.onKeyboardClosed()
        }

        override fun onKeyboardShown(height: Int) {
            inlineWriteBarCallback?.onKeyboardOpened()
        }
    }

    /**
     * Registers holders in per-kind lists as they attach. The else-if chain registers a holder in
     * the first matching kind only.
     */
    inner class RecyclerObserverImpl : RecyclerViewObserver {

        override fun onViewAttached(holder: RecyclerView.ViewHolder) {
            if (holder is InlineWriteBarHolder) {
                inlineWriteBarHolders.add(WeakReference(holder))
            } else if (holder is PosterHolder) {
                posterHolders.add(WeakReference(holder))
            } else if (holder is Html5Holder) {
                html5StateController?.addHolder(WeakReference(holder))
            } else if (holder is StoriesBlockHolder) {
                storiesController?.addHolder(WeakReference<StoriesBlocksEventController.StoryListener>(holder))
            }
        }

        override fun onItemBound(holder: RecyclerView.ViewHolder, item: PostDisplayItem) {
            if (holder is Html5Holder && item.entry is Html5Entry) {
                html5StateController?.bind(holder, item.entry)
            }
        }

        /**
         * Scans backwards so that removeAt does not shift entries not yet visited. Every reference
         * to the same holder is removed, including duplicates left by repeated attaches.
         */
        override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
            if (holder is PosterHolder) {
                for (i in posterHolders.size - 1 downTo 0) {
                    if (holder === posterHolders.getOrNull(i)?.get()) {
                        posterHolders.removeAt(i)
                    }
                }
            } else if (holder is InlineWriteBarHolder) {
                for (i in inlineWriteBarHolders.size - 1 downTo 0) {
                    if (holder === inlineWriteBarHolders.getOrNull(i)?.get()) {
                        inlineWriteBarHolders.removeAt(i)
                    }
                }
            } else if (holder is StoriesBlockHolder) {
                storiesController?.removeHolder(holder)
            }
        }
    }

    inner class RotationSensorListener : RotationSensorEventProvider {

        /**
         * Sends the rotation values to each live poster holder; cleared references are skipped.
         */
        override fun onRotationChanged(x: Float, y: Float) {
            super.onRotationChanged(x, y)
            for (i in 0 until posterHolders.size) {
                posterHolders.getOrNull(i)?.get()?.updateRotation(x, y)
            }
        }
    }
}
