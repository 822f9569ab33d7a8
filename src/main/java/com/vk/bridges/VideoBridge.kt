/*
 * One shared instance, reached through get() or instance(), keeps the autoplay and discover flags
 * in the default preferences and opens videos and lives in the player dialogs. openVideo picks the
 * dialog. A live goes to the live screen; any other video goes to the feed dialog when discover is
 * on, or else to the single-video dialog. The last live dialog opened is kept through a weak
 * reference, so closeLive can dismiss it without keeping the activity alive. Every dialog is
 * opened with NoSourceCallback, so none of them animates out of a list item.
 */
package com.vk.bridges

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import androidx.fragment.app.FragmentActivity
import com.vk.api.base.ApiUtils
import com.vk.core.preference.Preference
import com.vk.core.util.Dismissable
import com.vk.core.util.toActivity
import com.vk.libvideo.autoplay.AutoPlayInstanceHolder
import com.vk.libvideo.dialogs.AnimationDialogCallback
import com.vk.libvideo.dialogs.VideoDialog
import com.vk.libvideo.dialogs.LiveVideoDialog
import com.vk.libvideo.dialogs.VideoFeedDialog
import java.lang.ref.WeakReference
import com.vk.media.player.video.VideoResizer
import com.vk.navigation.ModalDialogCallback
import com.vk.dto.common.VideoFile

/** What the other parts reach of video: the autoplay setting and the player's network settings. */
class VideoBridge private constructor() : VideoBridgeApi {

    /** The user's autoplay setting (on unless turned off). */
    fun isAutoPlayEnabled(): Boolean = Preference.getDefaultPrefs().getBoolean(AUTOPLAY_KEY, true)

    /**
     * apply writes to disk in the background, but the in-memory value changes at once, so
     * isAutoPlayEnabled sees it right away.
     */
    fun setAutoPlayEnabled(enabled: Boolean) {
        Preference.getDefaultPrefs().edit().putBoolean(AUTOPLAY_KEY, enabled).apply()
    }

    /** The account's setting (video config "video_discover"): a video opens in the vertical feed of more videos. */
    fun isDiscoverEnabled(): Boolean = Preference.getDefaultPrefs().getBoolean(DISCOVER_KEY, false)

    fun setDiscoverEnabled(enabled: Boolean) {
        Preference.getDefaultPrefs().edit().putBoolean(DISCOVER_KEY, enabled).apply()
    }

    /** Videos in lists start by themselves when the setting allows it. */
    fun canAutoPlay(): Boolean = isAutoPlayEnabled()

    /** The next videos of a list are made ready ahead when they may autoplay. */
    fun canPreload(): Boolean = canAutoPlay()

    /** The full-screen player is in the app: a live's menu may open its recording there. */
    fun isPlayerAvailable(): Boolean = true

    /** The Vigo playback analytics are not served by any registry; their client stays off. */
    fun isVigoEnabled(): Boolean = false

    /**
     * Ten seconds in milliseconds; the read timeout below is the same.
     */
    fun getVigoConnectTimeout(): Long = 10000L

    fun getVigoReadTimeout(): Long = 10000L

    /**
     * Opens the video in the full-screen player (VideoDialog) over the activity and plays it: the
     * video's own autoplay, so a video playing in a list goes on where it was. With discover on, a
     * video that is not live opens at the top of the vertical feed (VideoFeedDialog), which plays
     * it and offers more videos below it.
     */
    @JvmOverloads
    fun openVideo(context: Context, video: VideoFile, ref: String?, launchTime: Long = 0L) {
        // If the context has no activity behind it, nothing opens.
        val activity = context.toActivity() ?: return
        // The autoplay object is obtained and given the referrer before any branch runs, so this
        // also happens for lives, whose branch does not use it.
        val autoPlay = AutoPlayInstanceHolder.instance.obtainAutoPlay(video)
        ref?.let { autoPlay.setReferrer(it) }
        // Lives are checked first, so the discover setting never sends a live to the feed.
        if (video.isLive()) {
            openLive(activity, video)
            return
        }
        if (isDiscoverEnabled()) {
            // With no ref, the feed is tagged with the discover source; no play call follows
            // because the feed dialog plays the video itself.
            VideoFeedDialog(activity, autoPlay, ref ?: DISCOVER_SOURCE, NoSourceCallback).show()
            return
        }
        // The dialog is shown first, then play() starts the same autoplay instance, so a video
        // already playing in a list goes on in the dialog.
        VideoDialog(activity, autoPlay, null, NoSourceCallback).show()
        autoPlay.play()
    }

    /**
     * Opens a live video in the live screen (LiveVideoDialog): it plays the live with its chat and
     * write bar. The screen starts the live by itself; recommended lives are off (its end screen
     * still lists them).
     */
    fun openLive(activity: Activity, video: VideoFile) {
        val dialog = LiveVideoDialog(activity, null, null, video, NoSourceCallback, true, false)
        // Replaces the reference to any earlier live dialog without dismissing that dialog.
        liveDialog = WeakReference(dialog)
        dialog.show()
    }

    /**
     * The carousel of lives: the lives going on that the server recommends ([query] narrows them), the
     * first of them open in the live screen with the others to swipe to (recommendations on).
     * [position] is the one to open first, [streamType] the kind of streams, [source] and [ref] where
     * it was opened from (its statistics, not sent).
     */
    fun openLiveCarousel(activity: Activity, position: Int, query: String?, streamType: String?, source: String?, ref: String?) {
        // Lives come from the controller's recommendations for the query; the three nulls are
        // passed unchanged.
        com.vk.libvideo.a0.h.LiveVideoController.getInstance().getRecommended(query, null, null, null)
            .subscribe({ lives ->
                val live = lives.getOrNull(position) ?: lives.firstOrNull() ?: return@subscribe
                val dialog = LiveVideoDialog(activity, "lives", streamType, live.video, NoSourceCallback, true, true)
                liveDialog = WeakReference(dialog)
                dialog.show()
            }, { ApiUtils.showError(activity, it) })
    }

    /** Closes the live screen that is open, if any. */
    fun closeLive() {
        // The reference may already be cleared; a dialog that is no longer showing is left alone.
        liveDialog?.get()?.takeIf { it.isShowing }?.dismiss()
        // Cleared in every case, so a second call does nothing.
        liveDialog = null
    }

    /** Tells the story lists that a story was added: the app has no stories (AppStoriesBridge), so none shows. */
    fun refreshStories() {}

    /** Lives limited in time (closed after a while) are a setting this account does not have. */
    fun isLiveTimeLimited(): Boolean = false

    /**
     * Weak, so a dialog whose activity is gone can be garbage-collected.
     */
    private var liveDialog: WeakReference<LiveVideoDialog>? = null

    /** A player opened from no list item: it fades in and out instead of growing from the item. */
    private object NoSourceCallback : AnimationDialogCallback {
        override val contentScaleType = VideoResizer.VideoFitType.FIT
        /**
         * Hiding is refused, and the null thumbnail rect leaves no item for the player to shrink
         * into.
         */
        override fun isHideAllowed() = false
        override fun onHideStarted() {}
        override fun getDragAlpha() = 0f
        override fun onDragStarted() {}
        override fun onFullscreenChanged(open: Boolean) {}
        override fun onShowStarted() {}
        /**
         * An empty rect: the callback supplies no fullscreen target area.
         */
        override fun getFullscreenRect() = Rect()
        override fun getThumbnailRect(): Rect? = null
        override fun onDialogShown() {}
    }

    /** Adds the video to one of the user's albums: the album picker is not in the build, so the video goes to his videos. */
    fun showShareSheet(activity: FragmentActivity, video: VideoFile, userId: Int, callback: ModalDialogCallback?): Dismissable? {
        // The request passes null and the string album along with the video's ids; a nonzero
        // answer marks the video as added.
        com.vk.api.video.VideoAdd(video.ownerId, video.videoId, null, "album").toUiObservable()
            .subscribe({ video.added = it != 0 }, { ApiUtils.showError(activity, it) })
        // Returns null because no sheet is shown that the caller could dismiss.
        return null
    }

    /** Runs the action of the video's menu: the sharing of the video. */
    fun handleVideoAction(context: Context, video: VideoFile, callback: ModalDialogCallback?) {
        // Opens the system chooser with the video's link.
        SharingBridge.get().share(context, video)
    }

    /** Takes the action link off the video. */
    fun removeActionLink(context: Context, video: VideoFile) {
        // Only the local object changes; no request is sent.
        video.actionLink = null
    }

    /** Whether the video may not be shown as it is (its restriction's notice stands over it). */
    fun isRestricted(video: VideoFile): Boolean = video.contentRestricted

    override fun shareVideo(activity: FragmentActivity, video: VideoFile, link: String?) {
        // Shares the video's own link through SharingBridge, as the menu action does.
        SharingBridge.get().share(activity, video)
    }

    companion object {
        /**
         * These are the keys the stored preferences are read under, so renaming them loses the
         * values users already have.
         */
        private const val AUTOPLAY_KEY = "video_autoplay"
        private const val DISCOVER_KEY = "video_discover"
        /**
         * The source given to the feed dialog when openVideo gets no ref.
         */
        private const val DISCOVER_SOURCE = "discover"
        private val instance = VideoBridge()

        @JvmStatic
        fun get(): VideoBridge = instance

        /**
         * Returns the same instance as get().
         */
        @JvmStatic
        fun instance(): VideoBridge = instance
    }
}
