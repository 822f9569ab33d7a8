/*
 * Shows a vertically scrolling, paginated feed of videos in a full-screen dialog. The feed starts
 * from the video that was playing when it opened and loads more pages as the user nears the end.
 * An auto-play helper tracks which item has focus and stores it as the current auto-play; most
 * getters and actions resolve that value back to an on-screen item view. Near the end of a video a
 * countdown view appears, and when playback finishes the feed scrolls to the next item unless
 * something blocks it. Rotating to landscape or tapping expand opens a separate full-screen video
 * dialog, and an animation callback restores the feed item when that dialog goes away.
 */
package com.vk.libvideo.dialogs

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.Rect
import android.os.SystemClock
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vk.bridges.AudioBridge
import com.vk.core.extensions.fadeIn
import com.vk.core.extensions.fadeOut
import com.vk.core.util.ThreadUtils
import com.vk.core.util.ViewUtils
import com.vk.core.util.findActivity
import com.vk.core.utils.OrientationListener
import com.vk.core.view.OverlayTextView
import com.vk.core.widget.LifecycleHandler
import com.vk.core.widget.LifecycleListener
import com.vk.dto.common.VideoFile
import com.vk.extensions.getViewHolderAt
import com.vk.extensions.makeGone
import com.vk.extensions.onLayoutCompleted
import com.vk.libvideo.R
import com.vk.libvideo.VideoDiscoverController
import com.vk.libvideo.VideoTracker
import com.vk.libvideo.autoplay.AutoPlay
import com.vk.libvideo.autoplay.AutoPlayProvider
import com.vk.libvideo.autoplay.VideoAutoPlay
import com.vk.libvideo.autoplay.VideoRecyclerViewHelper
import com.vk.libvideo.autoplay.j.OnScreenPlayStrategy
import com.vk.libvideo.autoplay.j.ScreenTopPlayStrategy
import com.vk.libvideo.bottomsheet.ModalDialogsController
import com.vk.libvideo.decoration.VideoFeedItemDecoration
import com.vk.libvideo.v.DiscoverAdapter
import com.vk.libvideo.v.DiscoverItem
import com.vk.libvideo.z.VideoItemHolder
import com.vk.libvideo.b0.VideoSessionController
import com.vk.libvideo.snap.VideoSnapHelper
import com.vk.libvideo.ui.VideoFooterErrorViewProvider
import com.vk.libvideo.ui.VideoFooterLoadingViewProvider
import com.vk.libvideo.ui.VideoListContainerView
import com.vk.libvideo.ui.VideoListItemView
import com.vk.libvideo.ui.VideoNextView
import com.vk.libvideo.ui.VideoViewCallback
import com.vk.libvideo.ui.layout.AbstractSwipeLayout
import com.vk.lists.OnRetryClickListener
import com.vk.lists.PaginatedRecyclerAdapter
import com.vk.log.L
import com.vk.media.player.PlayerTypes
import com.vk.media.player.k.PlayerUtils
import com.vk.media.player.video.MatrixProvider
import com.vk.media.player.video.VideoResizer
import java.util.Collections

/**
 * Serves as the dialog and also as the listener for session, modal-dialog, list-item,
 * discover-loading and video-view callbacks. Most of its overrides are therefore called by those
 * collaborators, not by the feed itself.
 */
class VideoFeedDialog(
        activity: Activity,
        autoPlay: VideoAutoPlay,
        sourceName: String,
        callback: AnimationDialogCallback)
    : AnimationFeedDialog(
        activity,
        callback,
        R.style.VideoFullScreenDialog), VideoSessionController.SessionCallback,
        ModalDialogsController.ActionListener,
        VideoListItemView.ListItemCallback,
        VideoDiscoverController.DiscoverListener,
        VideoViewCallback {
    /**
     * The video that has focus. It starts as the one passed in and is replaced in
     * AutoPlayHelper.onFocus each time another item gains focus.
     */
    private var autoPlay: VideoAutoPlay? = autoPlay
    private val lifecycleListener: LifecycleListener
    private val orientationCallback: OrientationListener.Callback
    private val hideRunnable: Runnable
    private val retryListener: OnRetryClickListener
    private val discoverAdapter: DiscoverAdapter
    private val paginatedAdapter: PaginatedRecyclerAdapter<DiscoverAdapter>
    private lateinit var discoverController: VideoDiscoverController
    private lateinit var sessionController: VideoSessionController
    private val toolbar: Toolbar
    private val moreVideoView: OverlayTextView
    private val recyclerView: RecyclerView
    private val nextView: VideoNextView
    private val lifecycleHandler: LifecycleHandler
    private lateinit var autoPlayHelper: VideoFeedDialog.AutoPlayHelper
    private val scrimView: View
    private val layoutManager: LinearLayoutManager
    private lateinit var dialogsController: ModalDialogsController
    private var nextClickListener: VideoFeedDialog.NextClickListener
    /**
     * Set when the full-screen video dialog opens and cleared in
     * FeedAnimationCallback.onShowStarted. While it is non-null, auto-advance, the countdown and
     * the resume handling in the lifecycle listener are all suppressed.
     */
    private var currentDialog: BaseAnimationDialog? = null
    private val feedCallback: VideoFeedDialog.FeedAnimationCallback
    private lateinit var orientationListener: OrientationListener
    private lateinit var snapHelper: VideoSnapHelper
    /**
     * Cleared while the activity is paused, so rotation events can then neither switch an item's
     * landscape state nor open full screen.
     */
    private var landscapeAllowed: Boolean = false
    /**
     * Set once the show animation has ended and reported by isShowAnimationFinished.
     */
    private var wasStopped: Boolean = false
    /**
     * Set by updateAutoPlayAllowed and read once by the next activity resume, which passes it to
     * the item's resume call and then resets it to false.
     */
    private var autoPlayAllowed: Boolean = false
    /**
     * The state last requested for the more-videos button. updateMoreButton compares against it,
     * so repeated calls with the same value do nothing.
     */
    private var moreVisible: Boolean = false
    /**
     * The running slide animation of the more-videos button. It is cancelled before a new one
     * starts, so two animators never drive its translation at once.
     */
    private var moreAnimator: Animator? = null
    /**
     * Elapsed-realtime stamp of the last page request made from scrolling. LoadMoreScrollListener
     * uses it to space requests more than one second apart.
     */
    private var lastLoadTime: Long = 0

    /**
     * Exposed as the base AutoPlay type. It is the source every action, speed, volume and seek
     * call in this class works on.
     */
    val currentAutoPlay: AutoPlay?
        get() {
            return this.autoPlay
        }

    /**
     * Null whenever the current video's item is not among the visible positions, so callers must
     * handle an off-screen current item.
     */
    private val currentItemView: VideoListItemView?
        get() {
            return this.findItemView(this.currentAutoPlay)
        }

    /**
     * True only when the list is non-empty and its last item's auto-play is the current one. An
     * empty list gives false, which lets auto-advance and the countdown proceed.
     */
    private val isLastItemCurrent: Boolean
        get() {
            val size = this.discoverAdapter.size()
            if (size > 0) {
                val item = this.discoverAdapter.getItemAt(size - 1)
                if ((item as DiscoverItem).autoPlay == this.currentAutoPlay) {
                    return true
                }
            }
            return false
        }

    private val hasOpenDialog: Boolean
        get() = this.currentDialog != null

    /**
     * Construction order matters here. The discover controller is created, seeded with the opening
     * video and paused before any view work, so paging starts early while the feed only resumes in
     * onShowAnimationEnd.
     */
    init {
        this.landscapeAllowed = true
        this.lifecycleListener = object : LifecycleListener() {
            override fun onActivityDestroyed(activity: Activity) {
                this@VideoFeedDialog.postDismissCallback()
            }

            override fun onConfigurationChanged(config: Configuration) {
                // The delay of 25 ms lets the snap run after the new configuration is laid out.
                // Only orientation value 1 triggers it, and it re-snaps to the current item's list
                // position.
                ThreadUtils.postDelayed(Runnable {
                    if (config.orientation == 1) {
                        val item = this@VideoFeedDialog.currentItemView
                        if (item != null) {
                            snapHelper.scrollToPosition(item.listPosition)
                        }
                    }
                }, 25L)
            }

            // Re-enables rotation handling. When no full-screen dialog is open, it refocuses and
            // resumes the current item, passing autoPlayAllowed once before resetting it. The
            // session controls are always updated to hidden.
            override fun onActivityResumed(activity: Activity) {
                this@VideoFeedDialog.landscapeAllowed = true
                autoPlayHelper.onActivityResumed()
                if (currentDialog == null) {
                    ThreadUtils.postDelayed(Runnable {
                        orientationListener.updateOrientation()
                    }, 25L)
                    val item = this@VideoFeedDialog.findItemView(this@VideoFeedDialog.autoPlay)
                    if (item != null) {
                        item.setFocused(true, false)
                        item.resume(autoPlayAllowed)
                        autoPlayAllowed = false
                    }
                }
                orientationListener.enable()
                sessionController.updateVisibility(false, false)
            }

            // Blocks rotation handling and pauses the current item. While a full-screen dialog is
            // open the item is left alone, since that dialog then owns playback.
            override fun onActivityPaused(activity: Activity) {
                this@VideoFeedDialog.landscapeAllowed = false
                orientationListener.disable()
                if (currentDialog == null) {
                    val itemView = this@VideoFeedDialog.currentItemView
                    itemView?.pause()
                }
                autoPlayHelper.onActivityPaused()
            }
        }
        this.orientationCallback = object : OrientationListener.Callback {
            override fun onRotationChanged(orientation: Int) {
                if (this@VideoFeedDialog.landscapeAllowed) {
                    // Values 0 and 8 are handled as landscape: the current item switches to
                    // landscape, and full screen opens without animation. It opens only when no
                    // dialog, no active modal callbacks and no paused feed stand in the way; any
                    // other value switches the item back.
                    if (orientation == 0 || orientation == 8) {
                        val itemView = this@VideoFeedDialog.currentItemView
                        itemView?.setLandscape(true)
                        if (currentDialog == null && !dialogsController.hasActiveCallbacks() && !discoverController.isPaused()) {
                            this@VideoFeedDialog.openFullScreen(false, true)
                        }
                    } else {
                        val itemView = this@VideoFeedDialog.currentItemView
                        itemView?.setLandscape(false)
                    }
                }
            }
        }
        // Posted 3 seconds after the show animation ends and cancelled when the countdown starts.
        // It re-evaluates the toolbar title and the more button.
        this.hideRunnable = Runnable {
            this@VideoFeedDialog.refreshTitle()
        }
        this.retryListener = object : OnRetryClickListener {
            override fun onRetryClick() {
                discoverController.loadNextPage()
            }
        }
        this.discoverAdapter = DiscoverAdapter(
                this.ActionClickListener(),
                this,
                sourceName)
        // Wraps the discover adapter with footer views for the loading and error states. A retry
        // click on the error footer requests the next page again.
        this.paginatedAdapter = PaginatedRecyclerAdapter(
                this.discoverAdapter,
                VideoFooterErrorViewProvider(),
                VideoFooterLoadingViewProvider(),
                null,
                this.retryListener)
        this.sessionController = VideoSessionController(this)
        this.layoutManager = LinearLayoutManager(activity)
        this.dialogsController = ModalDialogsController(this)
        this.nextClickListener = NextClickListener()
        this.feedCallback = FeedAnimationCallback()
        this.orientationListener = OrientationListener(activity)
        this.snapHelper = VideoSnapHelper()
        LinkedHashSet<Any>()
        this.sessionController.setView(swipeLayout)
        this.discoverController = VideoDiscoverController(
                activity,
                autoPlay.getVideoFile(),
                sourceName,
                this.paginatedAdapter,
                this)
        // The opening video becomes the first list item. The controller is then paused before the
        // first page request, so loaded items do not drive the feed until the show animation
        // finishes.
        this.discoverController.addVideos(Collections.singletonList<VideoFile>(autoPlay.getVideoFile()))
        this.discoverController.setPaused(true)
        this.discoverController.loadNextPage()
        this.moreVideoView = swipeLayout.findViewById(R.id.more_video)
        this.moreVideoView.setOnClickListener(this.nextClickListener)
        // The string tags set here are what NextClickListener switches on to tell the three
        // clickable next-video controls apart.
        this.moreVideoView.setTag("next_video")
        this.nextView = swipeLayout.findViewById(R.id.video_next)
        this.nextView.setStopClickListener(this.nextClickListener, "next_stop")
        this.nextView.setOnClickListener(this.nextClickListener)
        this.nextView.setTag("next_play")
        this.toolbar = swipeLayout.findViewById(R.id.toolbar)
        this.toolbar.setNavigationIcon(R.drawable.ic_cancel_24)
        this.toolbar.setTitleTextAppearance(activity, R.style.VideoDialogToolbarTitleBig)
        this.toolbar.setNavigationOnClickListener(View.OnClickListener { this@VideoFeedDialog.cancel() })
        this.toolbar.setTitle(R.string.video_title)
        this.autoPlayHelper = AutoPlayHelper(
                activity,
                this.discoverAdapter,
                ScreenTopPlayStrategy())
        this.autoPlayHelper.setPreloadCount(1, 0)
        // An auto-play that is not prepared is stored as the helper's pending play, so onFocus
        // starts it as soon as it first gains focus.
        if (!autoPlay.isPrepared()) {
            this.autoPlayHelper.releaseOthers(autoPlay)
        }
        this.lifecycleHandler = LifecycleHandler.install(activity)
        this.lifecycleHandler.addListener(this.lifecycleListener)
        this.recyclerView = findViewById(R.id.drag_view)
        // The helper, as a scroll listener, follows scrolling to pick the focused item;
        // LoadMoreScrollListener handles paging and the title.
        this.recyclerView.addOnScrollListener(this.autoPlayHelper)
        this.recyclerView.addOnScrollListener(this.LoadMoreScrollListener())
        // Each completed layout lets the helper check again which item is visible and focused.
        this.recyclerView.onLayoutCompleted { this@VideoFeedDialog.autoPlayHelper.onVisibilityChanged() }
        this.recyclerView.addItemDecoration(VideoFeedItemDecoration(context, swipeLayout.systemWindowInsets))
        this.recyclerView.setLayoutManager(this.layoutManager)
        this.recyclerView.setAdapter(this.paginatedAdapter)
        this.snapHelper.attachToRecyclerView(this.recyclerView)
        // Top padding of one action-bar height keeps the first item below the toolbar.
        // onSafeInsetsChanged later adds the top inset to this value.
        this.recyclerView.setPadding(0, ViewUtils.getActionBarHeight(context), 0, 0)
        val tracker = autoPlay.getTracker()
        if (tracker != null) {
            this.sessionController.setTracker(tracker)
        }
        this.scrimView = swipeLayout.findViewById<View>(R.id.scrim)
        swipeLayout.setTouchSlop(0)
        swipeLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.video_feed_background))
        swipeLayout.setInsetStrategy(this.scrimView, AbstractSwipeLayout.InsetStrategy.IGNORE)
        swipeLayout.setInsetStrategy(this.toolbar, AbstractSwipeLayout.InsetStrategy.APPLY_LEFT_RIGHT_TOP)
        swipeLayout.setInsetStrategy(this.moreVideoView, AbstractSwipeLayout.InsetStrategy.APPLY_LEFT_RIGHT_BOTTOM)
        swipeLayout.setInsetStrategy(this.nextView, AbstractSwipeLayout.InsetStrategy.APPLY_LEFT_RIGHT_BOTTOM)
        this.orientationListener.addCallback(this.orientationCallback)
        this.orientationListener.enable()
        this.orientationListener.updateOrientation()
        AudioBridge.getInstance().onVideoOpened()
    }

    /**
     * Both matrix providers come from the current item view and are null when that item is
     * off-screen.
     */
    override val primaryMatrixProvider: MatrixProvider?
        get() = this.currentItemView?.videoCover

    override val secondaryMatrixProvider: MatrixProvider?
        get() = this.currentItemView?.videoView

    override val layoutId: Int
        get() = R.layout.video_feed

    override fun createContentView(): View {
        return this.recyclerView
    }

    /**
     * Empty when the current item is off-screen, because currentItemView is then null.
     */
    override val previewViews: List<View> get() {
        val item = this.currentItemView
        return listOfNotNull(item?.restrictionView)
    }

    /**
     * Collects the current item's overlay views and drops any that are null. The whole list is
     * empty when the current item is not on screen.
     */
    override val feedViews: List<View> get() {
        val item = this.currentItemView
        return listOfNotNull(
                item?.headerView,
                item?.footerPanel,
                item?.endView,
                item?.seekView,
                item?.adBackground,
                item?.videoAdLayout,
                item?.scrimView,
                item?.errorView,
                item?.playButton,
                item?.progressView,
                item?.fastSickView)
    }

    /**
     * True when the list has items and is scrolled to the very top. The title, the more button and
     * the close animation all branch on this value.
     */
    override fun shouldFadeOut(): Boolean {
        return this.discoverAdapter.size() > 0 && !this.recyclerView.canScrollVertically(-1)
    }

    /**
     * True when the list has items and cannot scroll any further down.
     */
    override fun isScrolledToBottom(): Boolean {
        return this.discoverAdapter.size() > 0 && !this.recyclerView.canScrollVertically(1)
    }

    override fun onUserInteraction() {
        this.sessionController.updateVisibility(true, false)
    }

    /**
     * Unpauses discovery, resumes the helper and marks the show animation as finished. Refreshing
     * the title only 3 seconds later keeps the initial title in place before the more button can
     * appear.
     */
    override fun onShowAnimationEnd() {
        super.onShowAnimationEnd()
        this.wasStopped = true
        this.autoPlayHelper.onActivityResumed()
        this.discoverController.setPaused(false)
        ThreadUtils.postDelayed(this.hideRunnable, 3000L)
    }

    /**
     * Tears down in a fixed order. The playback helper is paused and destroyed before the base
     * dismissal, and audio is then told the video closed. After that the session, scroll,
     * lifecycle and orientation listeners are detached and the adapter is cleared.
     */
    override fun postDismissCallback() {
        this.autoPlayHelper.onActivityPaused()
        this.autoPlayHelper.onDestroy()
        super.postDismissCallback()
        AudioBridge.getInstance().onVideoClosed()
        this.sessionController.setView(null)
        this.sessionController.setTracker(null)
        this.recyclerView.removeOnScrollListener(this.autoPlayHelper)
        this.lifecycleHandler.removeListener(this.lifecycleListener)
        this.recyclerView.setAdapter(null)
        this.orientationListener.removeCallback(this.orientationCallback)
        this.orientationListener.setOrientation(-1)
        this.orientationListener.disable()
    }

    override fun isShowAnimationFinished(): Boolean {
        return this.wasStopped
    }

    /**
     * Returns 0 when there is no current video.
     */
    override fun getPlaybackSpeed(): Float {
        val autoPlay = this.currentAutoPlay
        return autoPlay?.getSpeed() ?: 0.0f
    }

    /**
     * Worked case: at the top with 3 items and no page loading, the title is the plain video title
     * and the more button slides in. After scrolling down, the title becomes the more-videos title
     * and the button slides out.
     */
    private fun refreshTitle() {
        val fadeOut = this.shouldFadeOut()
        val showMoreButton = fadeOut && !this.paginatedAdapter.isLoading() && this.discoverAdapter.size() > 1
        val resId = if (fadeOut) R.string.video_title else R.string.video_more_videos_title
        this.toolbar.setTitle(resId)
        this.updateMoreButton(showMoreButton)
    }

    /**
     * Scans only the visible positions and matches each container's item to the argument by
     * equality, returning the inner list view. An off-screen or null argument gives null, and
     * every getter built on this method inherits that result.
     */
    private fun findItemView(item: AutoPlay?): VideoListItemView? {
        val first = this.layoutManager.findFirstVisibleItemPosition()
        val last = this.layoutManager.findLastVisibleItemPosition()
        L.debug("VideoFeedDialog getView first=$first last=$last autoPlay=$item")
        val viewList = ArrayList<View?>()
        for (i in first..last) {
            viewList.add(this.layoutManager.findViewByPosition(i))
        }
        for (view in viewList) {
            L.debug("VideoFeedDialog getView view=$view")
            val containerView = view as? VideoListContainerView
            if (containerView != null) {
                L.debug("VideoFeedDialog getView it.item=" + containerView.item + " autoPlay=" + item)
                if (containerView.item == item) {
                    return containerView.videoListView
                }
            }
        }
        return null
    }

    /**
     * Compares by identity and starts one position before the first visible one, so a holder just
     * above the screen can also match.
     */
    fun findHolder(autoPlay: AutoPlay?): VideoItemHolder? {
        val first = this.layoutManager.findFirstVisibleItemPosition()
        val last = this.layoutManager.findLastVisibleItemPosition()
        for (i in first - 1..last) {
            val holder = this.recyclerView.getViewHolderAt(i) as? VideoItemHolder
            if (holder != null && autoPlay === holder.autoPlay) {
                return holder
            }
        }
        return null
    }

    /**
     * The transition is interactive only when the current item is fully visible; a partly scrolled
     * item opens full screen without it.
     */
    override fun onExpandClick() {
        val item = this.currentItemView
        this.openFullScreen(item != null && item.isFullyVisible(), false)
    }

    /**
     * Does nothing when the activity is gone or finishing, or when there is no current video. It
     * detaches the session controller from the swipe layout, gives the feed callback the on-screen
     * item to animate from, and tells the new dialog whether the video is released or buffering.
     * Recording the dialog in currentDialog makes hasOpenDialog true, which blocks auto-advance
     * and the countdown until the callback clears it.
     */
    private fun openFullScreen(animated: Boolean, byRotation: Boolean) {
        L.debug("openFullScreen byRotation=$byRotation animated=$animated")
        val activity = this.context.findActivity()
        if (activity != null && !activity.isFinishing) {
            val item = this.currentAutoPlay
            if (item != null) {
                this.sessionController.setView(null)
                this.feedCallback.setAnimatedItem(this.findItemView(item))
                val dialog = VideoDialog(
                        activity,
                        item as VideoAutoPlay,
                        this.feedCallback,
                        this.orientationListener,
                        item.isReleased() || item.isBuffering())
                dialog.setInteractive(animated)
                dialog.trackFullscreenTransition(byRotation)
                dialog.show()
                this.currentDialog = dialog
                this.dialogsController.dismissDialogs()
            }
        }
    }

    /**
     * Setting pendingScroll makes the next resumeIfCurrent show the end screen instead of
     * advancing. With resetScroll, the fade and title refresh wait 500 ms; otherwise the view
     * fades at once. Nothing happens unless the next view's visibility equals 0.
     */
    private fun hideNextView(resetScroll: Boolean) {
        if (this.nextView.getVisibility() == 0) {
            this.autoPlayHelper.setPendingScroll(true)
            this.nextView.pauseProgressAnim()
            if (resetScroll) {
                ThreadUtils.postDelayed(Runnable {
                    this@VideoFeedDialog.refreshTitle()
                    this@VideoFeedDialog.nextView.fadeOut(hideOnEnd = true)
                }, 500L)
            } else {
                this.nextView.fadeOut(hideOnEnd = true)
            }
        }
    }

    /**
     * Fades the button in or out directly and records the state, without the slide animation that
     * updateMoreButton uses.
     */
    private fun setMoreVisibleState(visible: Boolean) {
        this.moreVisible = visible
        if (visible) {
            this.moreVideoView.fadeIn()
        } else {
            this.moreVideoView.fadeOut(hideOnEnd = true)
        }
    }

    /**
     * Example: with a 120 px button and a 16 px bottom margin, showing starts it 136 px below its
     * place and slides it up over 400 ms with an overshoot. Hiding slides it 136 px down over 200
     * ms and makes it gone at the end. Hiding animates only while the view is visible.
     */
    private fun updateMoreButton(visible: Boolean) {
        if (this.moreVisible != visible) {
            this.moreVisible = visible
            this.moreAnimator?.cancel()
            val lp = this.moreVideoView.getLayoutParams() as? FrameLayout.LayoutParams
            val margin = lp?.bottomMargin ?: 0
            if (visible) {
                this.moreVideoView.setVisibility(View.VISIBLE)
                this.moreVideoView.setTranslationY((this.moreVideoView.getHeight() + margin).toFloat())
                val animator = ObjectAnimator.ofFloat(this.moreVideoView, View.TRANSLATION_Y, 0.0f)
                animator.setDuration(400L)
                animator.setInterpolator(OvershootInterpolator())
                animator.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animator: Animator) {
                        this@VideoFeedDialog.moreAnimator = null
                    }
                })
                animator.start()
                this.moreAnimator = animator
            } else if (this.moreVideoView.getVisibility() == View.VISIBLE) {
                val animator = ObjectAnimator.ofFloat(
                        this.moreVideoView,
                        View.TRANSLATION_Y,
                        (this.moreVideoView.getHeight() + margin).toFloat())
                animator.setDuration(200L)
                animator.setInterpolator(AccelerateInterpolator())
                animator.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animator: Animator) {
                        this@VideoFeedDialog.moreAnimator = null
                        this@VideoFeedDialog.moreVideoView.makeGone()
                    }
                })
                animator.start()
                this.moreAnimator = animator
            }
        }
    }

    /**
     * Prepares an item that is returning from the full-screen dialog. It rebinds the header and
     * footer to the item's video and sets the item focused, in portrait and at full opacity. It
     * then shows the end screen if the current video is in error, and otherwise attaches the
     * current auto-play.
     */
    private fun bindItem(item: VideoListItemView) {
        val videoFile = item.videoFile
        if (videoFile != null) {
            val headerView = item.headerView
            headerView?.bind(videoFile)
            val footerPanel = item.footerPanel
            footerPanel?.bind(videoFile)
        }
        item.setFocused(true, false)
        item.setLandscape(false)
        item.setAlpha(1.0f)
        this.autoPlayHelper.onActivityResumed()
        val playerSkin = this.currentAutoPlay
        if (playerSkin != null && playerSkin.isError()) {
            item.showEnd()
        } else {
            item.attachAutoPlay(this.currentAutoPlay!!)
        }
    }

    override fun isCompact(): Boolean {
        return false
    }

    /**
     * Refreshes the title only when duration times 1000 minus position exceeds 6000, or when the
     * position is -1. For example, a duration of 10 and a position of 3000 give 10000 - 3000 =
     * 7000, which refreshes.
     */
    override fun onDataLoaded() {
        val autoPlay = this.currentAutoPlay
        if (autoPlay != null && (autoPlay.getDuration() * 1000 - autoPlay.getPosition() > 6000 || autoPlay.getPosition() == -1)) {
            this.refreshTitle()
        }
    }

    /**
     * Restores the video views' opacity unless the dialog is closing, and unpauses discovery. The
     * title is refreshed only while the countdown window is inactive, so the more button is not
     * brought back over the countdown.
     */
    override fun onResumeFeed() {
        if (!this.isClosing) {
            swipeLayout.videoViewsAlpha = 1.0f
        }
        swipeLayout.applyInsetStrategy(AbstractSwipeLayout.InsetStrategy.IGNORE)
        this.discoverController.setPaused(false)
        if (!this.autoPlayHelper.computePreloadCount) {
            this.refreshTitle()
        }
    }

    /**
     * Nothing happens when the current item is not on screen. Subscription toggles refresh the
     * item's views. Any id left over is tried as a playback speed, and falls back to the item's
     * own handler when it maps to no speed.
     */
    override fun onActionSelected(id: Int) {
        val playerSkin = this.currentAutoPlay
        val item = this.findItemView(playerSkin)
        if (item != null) {
            val fileController = item.videoFileController!!
            this.dialogsController.setVideoFile(fileController.video)
            this.dialogsController.setLink(fileController.getRefSource())
            this.dialogsController.setModalCallback(item)
            val base = (playerSkin as VideoAutoPlay).getPlayer()
            // Ids from 0 down to -99 select a subtitle track by negated index.
            if (id <= 0 && id > -100) {
                // Example: an id of -2 selects subtitle 2, and an id of 0 selects subtitle 0.
                base?.selectSubtitle(-1 * id)
                return
            }
            val video = fileController.video
            // Every remaining action needs an activity. Without one, the method returns after the
            // modal controller has already received the video, link and callback.
            val activity = this.context.findActivity() as AppCompatActivity?
            if (activity == null) {
                return
            }
            if (id == R.id.video_action_link_view) {
                this.dialogsController.showLinkSheet(activity)
            } else if (id == R.id.more) {
                this.dialogsController.showMainDialog(activity)
            } else if (id == R.id.profile) {
                fileController.openAuthor(activity)
            } else if (id == R.id.subscribe) {
                if (video.isSubscribed()) {
                    fileController.unsubscribe(activity)
                } else {
                    fileController.subscribe(activity)
                }
                item.updateViews()
            } else if (id == R.id.add) {
                if (fileController.video.added) {
                    this.dialogsController.showRemoveMenu(activity)
                } else {
                    fileController.addVideo(this.context)
                }
            } else if (id == R.id.remove) {
                item.bind(video)
            } else if (id == R.id.video_copy_link) {
                fileController.copyLink(this.context)
            } else if (id == R.id.video_report) {
                this.dialogsController.shareVideo(activity)
            } else if (id == R.id.video_album_add) {
                this.dialogsController.showShareSheet(activity)
            } else if (id == R.id.video_open_in_browser) {
                fileController.openInBrowser(activity)
            } else if (id == R.id.video_playback_speed) {
                this.dialogsController.showSpeedMenu(activity, if (base != null) base.getSpeed() else 1.0f)
            } else if (id == R.id.video_settings) {
                if (base != null) {
                    val isAutoHlsQuality = fileController.video.preferHls()
                    // With HLS preferred, quality choice is offered when the player reports more
                    // than one quality; otherwise it depends on the controller's action ids.
                    val availableQualities = if (isAutoHlsQuality) base.getQualities().size > 1 else fileController.getActionIds().size > 1
                    this.dialogsController.showSettingsMenu(
                            activity,
                            playerSkin.getQuality(),
                            availableQualities,
                            base.getSelectedSubtitle(),
                            base.getSubtitles().size() > 0,
                            PlayerTypes.speedToResId(base))
                }
            } else if (id == R.id.video_subtitles) {
                if (base != null) {
                    this.dialogsController.showSubtitlesMenu(
                            activity,
                            base.getSelectedSubtitle(),
                            base.getSubtitles())
                }
            } else if (id == R.id.video_quality) {
                if (base != null) {
                    val isAutoHlsQuality = fileController.video.preferHls()
                    val qualityNames = if (isAutoHlsQuality) base.getQualities() else fileController.getActionIds()
                    this.dialogsController.showQualityMenu(activity, playerSkin.getQuality(), qualityNames)
                }
            } else if (id == R.id.video_subtitles_off) {
                base?.selectSubtitle(-1)
            } else if (id == R.id.video_toggle_fave) {
                fileController.playVideo(activity)
            } else {
                // A result of 0 means the id matches no speed resource.
                val speed = PlayerTypes.resIdToSpeed(id)
                if (speed == 0.0f) {
                    item.handleAction(id)
                } else {
                    playerSkin.setSpeed(speed)
                }
            }
        }
    }

    override fun setPlaybackSpeed(speed: Float) {
        val autoPlay = this.currentAutoPlay
        if (autoPlay != null) {
            autoPlay.setSpeed(speed)
        }
    }

    override fun seekTo(position: Int) {
        val autoPlay = this.currentAutoPlay
        autoPlay?.seekTo(position)
    }

    override fun onSafeInsetsChanged(rect: Rect) {
        val heightPx = context.resources.getDimensionPixelSize(R.dimen.carousel_top_scrim_height)
        // Example: a 100 px scrim dimension and a 40 px top inset give a scrim height of 100 + 60
        // = 160 px. The list's top padding grows by the same 40 px.
        this.scrimView.getLayoutParams().height = heightPx + (rect.top * 1.5f).toInt()
        this.recyclerView.setPadding(0, ViewUtils.getActionBarHeight(this.context) + rect.top, 0, 0)
    }

    override fun getPlayerType(): VideoTracker.PlayerType {
        return VideoTracker.PlayerType.CAROUSEL
    }

    // The swipe layout and the item's view both ask the volume of the dialog: the current video's.
    override fun getVolume(): Float = if (this.autoPlay?.isMuted() == true) 0f else 1f

    override fun setVolume(volume: Float) {
        this.autoPlay?.setVolume(volume)
    }

    override fun setSessionVisible(visible: Boolean) {
        this.sessionController.updateVisibility(visible, false)
    }

    override fun setStarted(started: Boolean) {
        // Nothing to do.
    }

    /**
     * The item's UI is shown while playback is stopped and hidden otherwise, and its views are
     * refreshed to match.
     */
    override fun setStopped(isStopped: Boolean) {
        val item = this.currentItemView
        if (item != null) {
            item.setUIVisibility(isStopped)
            item.updateViews()
        }
    }

    /**
     * True when the current video is released or, failing that, buffering. The value is read once
     * on the next activity resume.
     */
    override fun updateAutoPlayAllowed() {
        val autoPlay = this.currentAutoPlay
        this.autoPlayAllowed = autoPlay != null && autoPlay.isReleased()
        if (!this.autoPlayAllowed) {
            val autoPlay2 = this.currentAutoPlay
            this.autoPlayAllowed = autoPlay2 != null && autoPlay2.isBuffering()
        }
    }

    override fun isFullScreenShowing(): Boolean {
        return this.hasOpenDialog
    }

    /**
     * True only when the current item is on screen and attached to a window.
     */
    override fun isPaused(): Boolean {
        val item = this.currentItemView
        return item != null && item.isAttachedToWindow()
    }

    override fun cancel() {
        super.cancel()
        this.animateClose(false)
    }

    /**
     * Stops scrolling, pauses discovery and reports true to the callback for a drag or when the
     * list is not at the top. A non-drag close from the top keeps the feed background and makes
     * every visible view stop following insets, so the views hold still as they fade; the seek
     * view and ad layout of the current item get a different strategy. Any other close moves the
     * background from the swipe layout onto the list.
     */
    override fun animateClose(byDrag: Boolean) {
        this.recyclerView.stopScroll()
        this.discoverController.setPaused(true)
        val fadeOut = this.shouldFadeOut()
        this.callback.onFullscreenChanged(byDrag || !fadeOut)
        swipeLayout.setInsetStrategy(this.toolbar, AbstractSwipeLayout.InsetStrategy.IGNORE)
        if (fadeOut && !byDrag) {
            // reset decor colors
            this.recyclerView.setBackgroundColor(0)
            swipeLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.video_feed_background))
            val autoPlay = this.currentAutoPlay
            val viewList = ArrayList<View>()
            for (i in this.layoutManager.findFirstVisibleItemPosition()..this.layoutManager.findLastVisibleItemPosition()) {
                val view = this.layoutManager.findViewByPosition(i)
                if (view != null) {
                    viewList.add(view)
                }
            }
            for (view in viewList) {
                if (view is VideoListContainerView && view.item == autoPlay) {
                    swipeLayout.setInsetStrategy(view.headerView, AbstractSwipeLayout.InsetStrategy.IGNORE)
                    swipeLayout.setInsetStrategy(view.footerView, AbstractSwipeLayout.InsetStrategy.IGNORE)
                    swipeLayout.setInsetStrategy(view.videoListView.endView, AbstractSwipeLayout.InsetStrategy.IGNORE)
                    swipeLayout.setInsetStrategy(view.videoListView.seekView, AbstractSwipeLayout.InsetStrategy.APPLY_LEFT_RIGHT_BOTTOM_IF_TABLET_LANDSCAPE)
                    swipeLayout.setInsetStrategy(view.videoListView.videoAdLayout, AbstractSwipeLayout.InsetStrategy.APPLY_LEFT_RIGHT_BOTTOM_IF_TABLET_LANDSCAPE)
                    val adBackground = view.videoListView.adBackground
                    if (adBackground != null) {
                        swipeLayout.setInsetStrategy(adBackground, AbstractSwipeLayout.InsetStrategy.IGNORE)
                    }
                    swipeLayout.setInsetStrategy(view.videoListView.scrimView, AbstractSwipeLayout.InsetStrategy.IGNORE)
                    swipeLayout.setInsetStrategy(view.videoListView.errorView, AbstractSwipeLayout.InsetStrategy.IGNORE)
                    swipeLayout.setInsetStrategy(view.videoListView.playButton, AbstractSwipeLayout.InsetStrategy.IGNORE)
                    swipeLayout.setInsetStrategy(view.videoListView.fastSickView, AbstractSwipeLayout.InsetStrategy.IGNORE)
                    swipeLayout.setInsetStrategy(view.videoListView.progressView, AbstractSwipeLayout.InsetStrategy.IGNORE)
                    swipeLayout.setInsetStrategy(view.videoListView.subtitleView, AbstractSwipeLayout.InsetStrategy.IGNORE)
                } else {
                    swipeLayout.setInsetStrategy(view, AbstractSwipeLayout.InsetStrategy.IGNORE)
                }
            }
        } else {
            this.recyclerView.setBackgroundColor(ContextCompat.getColor(context, R.color.video_feed_background))
            swipeLayout.setBackground(null)
        }
    }

    /**
     * True only when the current item is on screen and playing.
     */
    override fun isActive(): Boolean {
        val item = this.currentItemView
        return item != null && item.isPlaying()
    }

    /**
     * Starting playback hides the session controls 3 seconds later.
     */
    override fun play() {
        ThreadUtils.postDelayed(Runnable { this@VideoFeedDialog.setSessionVisible(false) }, 3000L)
    }

    /**
     * The "next_video" tag always jumps to position 1, the item after the opening one. The
     * "next_play" tag moves one past the current item, and "next_stop" cancels the countdown with
     * a delayed title refresh.
     */
    inner class NextClickListener : View.OnClickListener {

        override fun onClick(v: View) {
            if (v.getTag() == "next_video") {
                snapHelper.smoothScrollToPosition(1)
            } else if (v.getTag() == "next_play") {
                val item = this@VideoFeedDialog.currentItemView
                if (item != null) {
                    snapHelper.smoothScrollToPosition(item.listPosition + 1)
                }
            } else if (v.getTag() == "next_stop") {
                this@VideoFeedDialog.hideNextView(true)
            }
        }
    }

    /**
     * Extends the shared recycler helper for this feed. It passes focus changes on to the dialog's
     * current video and to the items' focus states, runs the end-of-video countdown, and decides
     * at playback end whether to advance. inWindow records that the countdown is showing, and
     * pendingScroll records that the user stopped it or dragged it away.
     */
    inner class AutoPlayHelper(
            context: Context,
            autoPlayProvider: AutoPlayProvider,
            playStrategy: OnScreenPlayStrategy)
        : VideoRecyclerViewHelper(
            context,
            autoPlayProvider,
            playStrategy,
            isLooped = false,
            isFullScreen = true) {
        private var inWindow: Boolean = false
        private var pendingScroll: Boolean = false
        private var initialScroll: Boolean = false
        private var pendingPlay: AutoPlay? = null

        /**
         * Exposes inWindow, which is true while the countdown window is active.
         */
        val computePreloadCount: Boolean
            get() {
                return this.inWindow
            }

        /**
         * initialScroll lets the first focus at position 0 pass false as setFocused's second
         * argument; later focus changes pass true.
         */
        init {
            this.initialScroll = true
        }

        fun setPendingScroll(scroll: Boolean) {
            this.pendingScroll = scroll
        }

        /**
         * Returns at once while the full-screen dialog is open. The item shows its end screen when
         * discovery is paused, the dialog cannot be dismissed, the countdown was stopped, or this
         * is the last item. In every other case the feed smooth-scrolls to the next position and
         * hides the countdown, the more button and the modal dialogs. Both flags are then reset.
         */
        override fun resumeIfCurrent(autoPlay: AutoPlay) {
            if (this@VideoFeedDialog.hasOpenDialog) return

            if (this@VideoFeedDialog.discoverController.isPaused() ||
                !this@VideoFeedDialog.canDismiss() ||
                this.pendingScroll ||
                this@VideoFeedDialog.isLastItemCurrent) {
                val view = this@VideoFeedDialog.findItemView(autoPlay)
                view?.showEnd()
                this@VideoFeedDialog.nextView.fadeOut(hideOnEnd = true)
            } else {
                val view = this@VideoFeedDialog.findItemView(autoPlay)
                if (view != null) {
                    this@VideoFeedDialog.snapHelper.smoothScrollToPosition(view.listPosition + 1)
                    this@VideoFeedDialog.nextView.fadeOut(hideOnEnd = true)
                    this@VideoFeedDialog.setMoreVisibleState(false)
                    this@VideoFeedDialog.dialogsController.dismissDialogs()
                }
            }
            this.pendingScroll = false
            this.inWindow = false
        }

        override fun onFocus(autoPlay: AutoPlay) {
            // The cast requires every focused item to be a VideoAutoPlay; any other type throws
            // here.
            this@VideoFeedDialog.autoPlay = autoPlay as VideoAutoPlay
            L.debug("VideoFeedDialog onFocus autoPlay=$autoPlay")

            // A pending play stored during construction starts on the first focus and is then
            // cleared, so it runs only once.
            if (this.pendingPlay != null) {
                autoPlay.play()
                this.pendingPlay = null
            }

            // These UI updates are posted to run after the current focus pass. They clear the stop
            // state, refresh the title, hide the countdown and switch the session tracker to this
            // video.
            ThreadUtils.post(Runnable {
                setPendingScroll(false)
                this@VideoFeedDialog.refreshTitle()
                this@VideoFeedDialog.nextView.fadeOut(hideOnEnd = true)
                this@VideoFeedDialog.sessionController.setTracker(autoPlay.getTracker())
            })

            val active = this@VideoFeedDialog.findHolder(autoPlay)
            val first = this@VideoFeedDialog.layoutManager.findFirstVisibleItemPosition()
            val last = this@VideoFeedDialog.layoutManager.findLastVisibleItemPosition()
            // Walks from one position above the first visible one. Only the active holder is
            // focused, and every other holder found is unfocused.
            for (i in first - 1..last) {
                val holder = getRecyclerView()?.getViewHolderAt(i) as? VideoItemHolder
                if (holder != null) {
                    if (active === holder) {
                        if (i == 0 && this.initialScroll) {
                            holder.containerView.videoListView.setFocused(true, false)
                            this.initialScroll = false
                        } else {
                            holder.containerView.videoListView.setFocused(true, true)
                        }
                    } else {
                        holder.containerView.videoListView.setFocused(false, true)
                    }
                }
            }
        }

        /**
         * Example: at 55000 of 60000 ms, 5000 ms remain, which is within 5100. The countdown then
         * starts for 5000 ms, provided there is no seek, no page loading, at least two items, and
         * this is not the last item. Changes apply only when the state flips and the remaining
         * time is non-zero, so reaching the exact end does not toggle it.
         */
        override fun onPlayEvent(autoPlay: AutoPlay, currentMs: Int, durationMs: Int) {
            if (this@VideoFeedDialog.hasOpenDialog) return

            val singleVideo = this@VideoFeedDialog.discoverAdapter.size() < 2
            val hasMore = this@VideoFeedDialog.paginatedAdapter.isLoading()
            val remainMs = Math.max(0, durationMs - currentMs)
            val seeking = this@VideoFeedDialog.currentAutoPlay?.isSeeking() ?: false
            // The next-video countdown is shown during the last seconds of playback.
            val inWindow =
                remainMs <= 5100 &&
                !seeking &&
                currentMs != -1 &&
                !hasMore &&
                !singleVideo &&
                !this@VideoFeedDialog.isLastItemCurrent

            if (this.inWindow != inWindow && remainMs != 0) {
                this.inWindow = inWindow
                if (inWindow) {
                    // An errored video keeps inWindow true yet shows no countdown.
                    if (this@VideoFeedDialog.currentAutoPlay?.isError() ?: false) return

                    this.pendingScroll = false
                    this@VideoFeedDialog.nextView.fadeIn()
                    ThreadUtils.cancel(this@VideoFeedDialog.hideRunnable)
                    this@VideoFeedDialog.setMoreVisibleState(false)
                    this@VideoFeedDialog.nextView.startProgressAnim(remainMs.toLong())
                } else {
                    this@VideoFeedDialog.nextView.fadeOut(hideOnEnd = true)
                    val itemView = this@VideoFeedDialog.currentItemView
                    if (itemView != null) {
                        if (itemView.listPosition == 0 && !hasMore && !singleVideo) {
                            this@VideoFeedDialog.setMoreVisibleState(true)
                        }
                    }
                }
            }
        }

        override fun onPlayFinished(autoPlay: AutoPlay) {
            // If the countdown is still visible at the end, hideNextView sets pendingScroll, so
            // the following resumeIfCurrent shows the end screen rather than advancing.
            this@VideoFeedDialog.hideNextView(false)
        }

        override fun onPlayDetached(autoPlay: AutoPlay) {
            val holder = this@VideoFeedDialog.findHolder(autoPlay)
            holder?.containerView?.videoListView?.setFocused(false, true)
        }

        /**
         * Clearing the flag lets the window be detected afresh after a resume.
         */
        override fun onActivityPaused() {
            super.onActivityPaused()
            this.inWindow = false
        }

        /**
         * Only records the auto-play as pending; onFocus plays it when it gains focus.
         */
        fun releaseOthers(next: AutoPlay) {
            this.pendingPlay = next
        }
    }

    inner class LoadMoreScrollListener : RecyclerView.OnScrollListener() {

        /**
         * An idle scroll re-evaluates the title and the more button, and the start of a drag hides
         * the countdown with pendingScroll set.
         */
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                this@VideoFeedDialog.refreshTitle()
            } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                this@VideoFeedDialog.hideNextView(false)
            }
        }

        /**
         * Example: with 20 items and position 17 the last visible one, 20 - 17 = 3 meets the
         * limit. The next page loads while scrolling down if no load is running, more pages exist,
         * and over 1000 ms have passed since the last request.
         */
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            if (dy > 0 && !paginatedAdapter.isLoading() && discoverController.hasMore()) {
                val lastVisible = layoutManager.findLastVisibleItemPosition()
                val now = SystemClock.elapsedRealtime()
                if (discoverAdapter.getItemCount() - lastVisible <= 3 && now - lastLoadTime > 1000) {
                    lastLoadTime = now
                    discoverController.loadNextPage()
                }
            }
        }
    }

    /**
     * Gives the full-screen video dialog the geometry of the feed item it expands from, and hides,
     * fades and rebinds that item as the dialog moves. openFullScreen sets the item through
     * setAnimatedItem, and onShowStarted clears it once the feed is shown again.
     */
    inner class FeedAnimationCallback : AnimationDialogCallback {
        private val visibleRect: Rect
        private val location: IntArray
        private val size: PlayerUtils.VideoSize
        private var item: VideoListItemView? = null

        override val contentScaleType: VideoResizer.VideoFitType
            get() {
                return VideoResizer.VideoFitType.CROP
            }

        init {
            this.visibleRect = Rect()
            this.location = IntArray(2)
            this.size = PlayerUtils.VideoSize(0, 0)
        }

        /**
         * Refuses to hide when there is no item, when it is detached, or when it sits at screen
         * location (0, 0).
         */
        override fun isHideAllowed(): Boolean {
            val view = this.item ?: return false
            if (!view.isAttachedToWindow) return false

            view.getLocationOnScreen(this.location)
            return if (this.location[0] == 0 && this.location[1] == 0) false else true
        }

        /**
         * Brings the item back to full opacity after a 230 ms delay over 30 ms, then shows its UI.
         */
        override fun onHideStarted() {
            val view = this.item
            if (view != null) {
                view.animate()
                        .alpha(1.0f)
                        .setStartDelay(230L)
                        .setDuration(30L)
                        .withEndAction { view.setUIVisibility(true) }
                        .start()
            }
        }

        override fun getDragAlpha(): Float {
            return 0.0f
        }

        /**
         * Fades the item out over 100 ms after a 100 ms delay while the dialog is dragged.
         */
        override fun onDragStarted() {
            val view = this.item
            if (view != null) {
                view.animate()
                        .alpha(0.0f)
                        .setStartDelay(100L)
                        .setDuration(100L)
                        .start()
            }
        }

        override fun onFullscreenChanged(open: Boolean) {
            // Stub method.
        }

        /**
         * Runs when the feed is shown again. The item is hidden and then rebound, and bindItem
         * restores its opacity to 1. Clearing the item and currentDialog re-enables auto-advance,
         * and the list snaps back to the item's position. The session controller is reattached to
         * the swipe layout 100 ms later.
         */
        override fun onShowStarted() {
            val hidden = this.item
            if (hidden != null) {
                hidden.setAlpha(0.0f)
            }

            val current = this.item
            if (current != null) {
                this@VideoFeedDialog.bindItem(current)
                this.item = null
                this@VideoFeedDialog.currentDialog = null
                this@VideoFeedDialog.snapHelper.scrollToPosition(current.listPosition)
            }
            this@VideoFeedDialog.orientationListener.updateOrientation()
            this@VideoFeedDialog.orientationListener.enable()

            ThreadUtils.postDelayed(Runnable {
                this@VideoFeedDialog.sessionController.applyVisibility(
                        this@VideoFeedDialog.swipeLayout,
                        false,
                        false)
                this@VideoFeedDialog.sessionController.setView(this@VideoFeedDialog.swipeLayout)
            }, 100L)
            this@VideoFeedDialog.refreshTitle()
        }

        /**
         * Example: an item at screen point (0, 300) that is 1080 by 608 px gives Rect(0, 300,
         * 1080, 908). A detached or missing item gives an empty rect.
         */
        override fun getFullscreenRect(): Rect {
            val view = this.item
            if (view != null && view.isAttachedToWindow) {
                view.getLocationOnScreen(this.location)
                return Rect(this.location[0], this.location[1], this.location[0] + view.getWidth(), this.location[1] + view.getHeight())
            } else {
                return Rect()
            }
        }

        /**
         * Returns the same Rect instance on every call, filled with the item's visible part; a
         * detached or missing item gives null.
         */
        override fun getThumbnailRect(): Rect? {
            val view = this.item
            return if (view != null && view.isAttachedToWindow) {
                view.getGlobalVisibleRect(this.visibleRect)
                this.visibleRect
            } else
                null
        }

        /**
         * While the full-screen dialog is shown, the more button, the countdown and the item's own
         * UI are hidden.
         */
        override fun onDialogShown() {
            this@VideoFeedDialog.moreVideoView.fadeOut(hideOnEnd = true)
            this@VideoFeedDialog.nextView.fadeOut(hideOnEnd = true)
            val view = this.item
            if (view != null) {
                view.setUIVisibility(false)
            }
        }

        val dialog: VideoFeedDialog
            get() = this@VideoFeedDialog

        /**
         * Records the item's current width and height only when an item is given; a null argument
         * leaves the previous size.
         */
        fun setAnimatedItem(item: VideoListItemView?) {
            this.item = item
            if (item != null) {
                this.size.set(item.getWidth(), item.getHeight())
            }
        }
    }

    inner class ActionClickListener : View.OnClickListener {

        override fun onClick(v: View) {
            // Tags equal to the more, profile or subscribe ids go through onActionSelected. Any
            // other Int tag is a list position to scroll to, and non-Int tags are ignored.
            if (v.getTag() == R.id.more || v.getTag() == R.id.profile || v.getTag() == R.id.subscribe) {
                this@VideoFeedDialog.onActionSelected(v.getTag() as Int)
            } else if (v.getTag() is Int) {
                snapHelper.smoothScrollToPosition(v.getTag() as Int)
            }
        }
    }

    companion object
}
