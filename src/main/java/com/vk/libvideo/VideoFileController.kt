/*
 * Keeps one VideoFile in step with server replies and app-wide events, and runs the user's actions
 * on it: add, delete, like, subscribe, open, share and copy link. Construction registers one
 * NotificationCenter listener for ids 102, 9 and 107 and subscribes to VideoEventBus. Those
 * handlers and every request callback either mutate the shared video in place or replace it, then
 * call onVideoChanged on each registered VideoFileListener. Add and delete refuse to start while
 * requestPending is set. release must be called to clear listeners, unregister the moved receiver,
 * dispose both subscriptions and remove the notification listener.
 */
package com.vk.libvideo

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.text.TextUtils
import androidx.core.util.Pair
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.vk.api.base.ThrowableExt
import com.vk.api.video.VideoAdd
import com.vk.api.video.VideoDelete
import com.vk.api.video.VideoGetById
import com.vk.api.video.VideoIsAdded
import com.vk.bridges.AudioBridge
import com.vk.bridges.AuthBridge
import com.vk.bridges.PostsBridgeProvider
import com.vk.bridges.SharingBridge
import com.vk.bridges.UsersBridgeProvider
import com.vk.bridges.VideoBridge
import com.vk.core.concurrent.VkExecutors
import com.vk.core.events.EventWallPostReposted
import com.vk.core.events.NotificationCenter
import com.vk.core.events.NotificationListener
import com.vk.core.util.DisposableDelegate
import com.vk.im.ui.utils.ClipboardUtils
import com.vk.core.util.ToastUtils
import com.vk.core.util.toActivity
import com.vk.dto.common.MusicVideoFile
import com.vk.dto.common.VideoFile
import com.vk.dto.newsfeed.Likable
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.libvideo.ad.AdsDataProvider
import com.vk.libvideo.autoplay.VideoAutoPlay
import com.vk.libvideo.y.VideoAddedEvent
import com.vk.libvideo.y.VideoDeletedEvent
import com.vk.libvideo.y.VideoEvents
import com.vk.libvideo.y.VideoEventBus
import com.vk.libvideo.y.VideoLikedEvent
import com.vk.libvideo.y.VideoListChangedEvent
import com.vk.libvideo.y.VideoUnlikedEvent
import com.vk.libvideo.y.VideoUpdatedEvent
import com.vk.log.L
import com.vk.media.player.VideoHelper
import com.vk.navigation.NavigationDelegateProvider
import com.vk.navigation.NavigatorKeys
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

/**
 * refSource is passed on to navigation, sharing-adjacent and like calls; addSource is used only
 * for the VideoAdd request.
 */
class VideoFileController(
    videoFile: VideoFile,
    private val refSource: String,
    private val addSource: String
) {

    /**
     * Holds the controller through a WeakReference so the receiver does not keep it alive; it only
     * receives broadcasts after registerMovedReceiver.
     */
    private val movedReceiver = Receiver(WeakReference(this))
    /**
     * Filled once in init and never rebuilt, so a later updateVideo or refreshVideo does not
     * change the offered qualities.
     */
    private val actionIds: ArrayList<Int> = ArrayList()

    /**
     * A set, so adding the same listener twice is a no-op and addListener then returns false.
     */
    private val listeners: HashSet<VideoFileListener> = HashSet()
    /**
     * Replaced by updateVideo, refreshVideo and VideoUpdatedEvent; all other paths mutate the
     * current instance in place.
     */
    var video: VideoFile = videoFile
        private set
    /**
     * Stays null until updateVideo sees a freshly loaded video, then is set once and never reset.
     */
    private var ownerSubscriptionHint: Boolean? = null

    /**
     * Set before an add or delete request is sent and cleared in both its success and error
     * callbacks.
     */
    private var requestPending: Boolean = false

    private val disposableDelegate = DisposableDelegate()
    /**
     * One listener object serves all three event ids; release removes it with a single call.
     */
    private val notificationListener = object : NotificationListener<Any> {
        override fun onNotification(eventId: Int, arg: Int, data: Any?) {
            when (eventId) {
                // Matches a repost by post id against videoId and by owner id, then copies both
                // counts and both flags from the event.
                107 -> {
                    val event = data as EventWallPostReposted
                    if (event.getPostId() == video.videoId && event.getOwnerId() == video.ownerId) {
                        video.likesCount = event.getLikesCount()
                        video.repostsCount = event.getRepostsCount()
                        video.updateLiked(event.isLiked())
                        video.updateReposted(event.isReposted())

                        listeners.forEach { it.onVideoChanged(video) }
                    }
                }
                102 -> applyLikeFromEntry(data as? NewsEntry)
                9 -> dismissMatchingDialogs(data as? Bundle)
            }
        }
    }

    /**
     * Matches on unique key and replaces the whole video object, so listeners receive the event's
     * instance, not the old one.
     */
    private val eventSubscription = VideoEventBus.getEvents().subscribe(Consumer<VideoEvents> {
        if (it is VideoUpdatedEvent && it.getVideo().getUniqueKey() == video.getUniqueKey()) {
            video = it.getVideo()
            listeners.forEach { it.onVideoChanged(video) }
        }
    })

    /**
     * Assignment goes through disposableDelegate; release disposes the current value directly.
     */
    private var videoUpdateDisposable: Disposable? by disposableDelegate

    init {
        NotificationCenter.getInstance().addListener(102, notificationListener)
        NotificationCenter.getInstance().addListener(9, notificationListener)
        NotificationCenter.getInstance().addListener(107, notificationListener)

        // -2 is listed first, and only when the video has auto quality and is not limited to base
        // quality.
        if (video.hasAutoQuality() && !video.isBaseQualityOnly()) {
            actionIds.add(-2)
        }

        // quality levels the video has, up to the maximum level of the device
        if (!video.isBaseQualityOnly()) {
            // Levels go from 8 down to 2, each kept only if its URL is non-empty and maxLevel
            // allows it; e.g. maxLevel 5 with URLs for 7, 5, 3 and 2 gives [5, 3, 2], preceded by
            // -2 when auto quality applies.
            if (!TextUtils.isEmpty(video.urlQuality8) && maxLevel >= 8) actionIds.add(8)
            if (!TextUtils.isEmpty(video.urlQuality7) && maxLevel >= 7) actionIds.add(7)
            if (!TextUtils.isEmpty(video.urlQuality6) && maxLevel >= 6) actionIds.add(6)
            if (!TextUtils.isEmpty(video.urlQuality5) && maxLevel >= 5) actionIds.add(5)
            if (!TextUtils.isEmpty(video.urlQuality4) && maxLevel >= 4) actionIds.add(4)
            if (!TextUtils.isEmpty(video.urlQuality3) && maxLevel >= 3) actionIds.add(3)
        }
        // Checked outside the base-only block, so a base-only video can still list level 2.
        if (!TextUtils.isEmpty(video.urlQuality2) && maxLevel >= 2) actionIds.add(2)
    }

    /**
     * A null bundle yields a null type name, so the condition fails before the non-null assertion
     * is reached.
     */
    private fun dismissMatchingDialogs(bundle: Bundle?) {
        val typeName = bundle?.getString(NavigatorKeys.TYPE)
        if ("video" == typeName && bundle!!.getInt(NavigatorKeys.ITEM_ID) == video.videoId && bundle.getInt(
                NavigatorKeys.OWNER_ID
            ) == video.ownerId
        ) {
            // Iterates a copy so a listener that removes itself inside dismiss does not change the
            // set being walked.
            HashSet(listeners).forEach {
                it.dismiss()
            }
        }
    }

    private fun applyLikeFromEntry(entry: NewsEntry?) {
        // Only entries of type 2 whose item key is "ownerId_videoId" apply; e.g. owner -5 and
        // video 12 give "-5_12".
        if (entry != null && entry.getType() == 2) {
            val key = entry.getItemKey()
            if (key == (video.ownerId.toString() + "_" + video.videoId)) {
                val likable = entry as? Likable
                if (likable != null) {
                    // The count moves by one only when the liked state differs; e.g. not liked
                    // with 10 likes and a liked entry becomes liked with 11.
                    if (likable.isLiked() != video.liked) {
                        video.liked = likable.isLiked()
                        video.likesCount += if (likable.isLiked()) 1 else -1
                    }
                    // Reposted is copied only when the repost count differs, so a flag change with
                    // an equal count is not applied.
                    if (likable.getRepostsCount() != video.repostsCount) {
                        video.repostsCount = likable.getRepostsCount()
                        video.reposted = likable.isReposted()
                    }
                    // A negative comment count in the entry is ignored.
                    if (likable.getCommentsCount() >= 0 && likable.getCommentsCount() != video.commentsCount) {
                        video.commentsCount = likable.getCommentsCount()
                    }
                    // Listeners are notified even when no field changed.
                    listeners.forEach { it.onVideoChanged(video) }
                }
            }
        }
    }

    /**
     * Errors are dropped, leaving video.added as it was.
     */
    private fun requestIsAdded(context: Context) {
        VideoIsAdded(AuthBridge.get().getUserId(), video.ownerId, video.videoId)
            .toUiObservable()
            .subscribe(object : VideoDisposableObserver<Boolean>(context) {
                override fun onError(e: Throwable) {}
                override fun onResult(isAdded: Boolean) {
                    video.added = isAdded
                    listeners.forEach { it.onVideoChanged(video) }
                }
            })
    }

    /**
     * Returns the live set, so changes to it alter who gets notified.
     */
    fun getListeners(): HashSet<VideoFileListener> {
        return listeners
    }

    /**
     * Opens the video's web page in a new task with a fade transition; copyLink builds the same
     * URL.
     */
    fun openInBrowser(activity: Activity) {
        val intent = Intent(
            "android.intent.action.VIEW",
            Uri.parse("https://vk.com/video" + video.ownerId + "_" + video.videoId)
        )
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        activity.startActivity(intent)
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    /**
     * Skipped when the video is already added, belongs to the current user, or another request is
     * pending.
     */
    fun addVideo(context: Context) {
        if (!video.added && !AuthBridge.get().isCurrentUser(video.ownerId) && !requestPending) {
            // Notifies before the request starts so listeners can read isRequestPending and show
            // progress.
            listeners.forEach { it.onVideoChanged(video) }
            requestPending = true

            val request = VideoAdd(video.ownerId, video.videoId, refSource, addSource)
            request.setTrackCode(video.trackCode)
            request.toUiObservable()
                .subscribe(object : VideoDisposableObserver<Int>(context) {
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        // Re-reads the added state from the server instead of assuming the add did
                        // not take effect.
                        requestIsAdded(context)
                        requestPending = false
                        listeners.forEach { it.onVideoChanged(video) }
                    }

                    override fun onResult(result: Int) {
                        // Any non-zero result counts as added; the events, analytics call and
                        // toast follow either way.
                        video.added = result != 0
                        requestPending = false
                        listeners.forEach { it.onVideoChanged(video) }

                        VideoEventBus.post(VideoAddedEvent(video))
                        VideoEventBus.post(VideoListChangedEvent(video))
                        VideoHelper.analytics?.onAddedStateChanged(Pair(video.ownerId, video.videoId), true)

                        ToastUtils.showToast(context.getString(R.string.video_added, video.title))
                    }
                })
        }
    }

    /**
     * An ownerId of 0 means the current user's id is sent with the delete request.
     */
    fun deleteVideo(context: Context, ownerId: Int = 0, callback: (() -> Unit)? = null) {
        // Allowed when the video is added or editable, and only while no other request is pending.
        if (video.added || video.canEdit) {
            if (!requestPending) {
                listeners.forEach { it.onVideoChanged(video) }
                requestPending = true

                var ownerIdCopy = ownerId
                if (ownerId == 0) {
                    ownerIdCopy = AuthBridge.get().getUserId()
                }

                val request = VideoDelete(video.ownerId, video.videoId, ownerIdCopy)
                request.setTrackCode(video.trackCode)
                request.toUiObservable()
                    .subscribe(object : VideoDisposableObserver<Boolean>(context) {
                        override fun onError(e: Throwable) {
                            super.onError(e)
                            requestPending = false
                            listeners.forEach { it.onVideoChanged(video) }
                        }

                        override fun onResult(result: Boolean) {
                            // Clears added and album ids locally, then asks the server via
                            // requestIsAdded to confirm the state.
                            video.added = false
                            video.albumIds = null
                            requestIsAdded(context)
                            listeners.forEach { it.onVideoChanged(video) }
                            requestPending = false

                            // The caller's callback runs before the deleted event is posted.
                            callback?.invoke()
                            VideoEventBus.post(VideoDeletedEvent(video))

                            ToastUtils.showToast(context.getString(R.string.video_delete_success, video.title))

                            VideoHelper.analytics?.onAddedStateChanged(Pair(video.ownerId, video.videoId), false)
                        }
                    })
            }
        }
    }

    /**
     * Only forwards the start to the provider; the controller keeps no ad state.
     */
    fun loadAds(context: Context, provider: AdsDataProvider) {
        provider.onStart(context)
    }

    /**
     * Replaces the video without notifying listeners.
     */
    fun updateVideo(newVideo: VideoFile) {
        video = newVideo
        // Load time is compared against elapsedRealtime, so it must be on that clock; e.g. loaded
        // 10 000 ms ago is fresh, 40 s ago is not.
        val needUpdateSubHint =
            SystemClock.elapsedRealtime() - video.getLoadTime() < TimeUnit.SECONDS.toMillis(30L)
        if (needUpdateSubHint && ownerSubscriptionHint == null) {
            // The hint records the opposite of the current subscription, set only the first time a
            // fresh video arrives.
            ownerSubscriptionHint = !video.ownerSubscribed
        }
    }

    fun refreshVideo(autoPlay: VideoAutoPlay) {
        // Results are observed on the main scheduler; the new video goes to autoPlay before
        // listeners, and errors are only logged.
        videoUpdateDisposable = VideoGetById.create(
            video.ownerId,
            video.videoId,
            video.accessKey
        ).toObservable()
            .observeOn(VkExecutors.mainScheduler())
            .subscribe(Consumer<VideoFile> {
                video = it
                autoPlay.setVideo(it)
                listeners.forEach { it.onVideoChanged(video) }
            }, ErrorLogConsumer.errorLogger)
    }

    /**
     * Lets callers block or unblock add and delete from outside.
     */
    fun setRequestPending(requestPending: Boolean) {
        this.requestPending = requestPending
    }

    fun addListener(listener: VideoFileListener): Boolean {
        return listeners.add(listener)
    }

    /**
     * Returns the live list built in init.
     */
    fun getActionIds(): ArrayList<Int> {
        return actionIds
    }

    fun playVideo(activity: Activity) {
        VideoBridge.get().openVideo(
            activity,
            video,
            refSource
        )
    }

    fun copyLink(context: Context) {
        ClipboardUtils.copyText(
            context,
            "https://vk.com/video" + video.ownerId + "_" + video.videoId
        )
        ToastUtils.showToast(R.string.link_copied)
    }

    fun removeListener(listener: VideoFileListener): Boolean {
        return listeners.remove(listener)
    }

    fun getRefSource(): String {
        return refSource
    }

    fun release(context: Context) {
        // Any exception from clearing listeners or unregistering the receiver is swallowed so the
        // disposals below still run.
        try {
            listeners.clear()
            val localBroadcastManager = LocalBroadcastManager.getInstance(context)
            localBroadcastManager.unregisterReceiver(movedReceiver)
        } catch (ignored: Exception) {
        }
        eventSubscription.dispose()
        videoUpdateDisposable?.dispose()
        NotificationCenter.getInstance().removeListener(notificationListener)
    }

    fun getOwnerSubscriptionHint(): Boolean? {
        return ownerSubscriptionHint
    }

    /**
     * Listeners are notified right after the bridge call, not when it completes; the callback
     * picks the liked or unliked event by video.liked at the time it runs.
     */
    fun toggleLike(context: Context) {
        PostsBridgeProvider.get().toggleLike(video, context, refSource, {
            VideoEventBus.post(if (video.liked) VideoLikedEvent(video) else VideoUnlikedEvent(video))
        }, video.trackCode)
        listeners.forEach { it.onVideoChanged(video) }
    }

    /**
     * Returns false without navigating when the current fragment's "entry" argument already is
     * this video's type 2 post; otherwise opens the post and returns true.
     */
    fun openPostView(context: Context): Boolean {
        val activity = context.toActivity()
        if (activity != null) {
            val provider = activity as? NavigationDelegateProvider
            if (provider != null) {
                val fragment = provider.getNavigationDelegate().getCurrentFragment()
                val entry = fragment?.arguments?.get("entry") as? NewsEntry
                if (entry != null && entry.getType() == 2) {
                    val key = entry.getItemKey()
                    if (key == (video.ownerId.toString() + "_" + video.videoId)) {
                        // already on the post view, do nothing
                        return false
                    }
                }
            }
        }

        val navigator =
            PostsBridgeProvider.get().createPostNavigator(video)
        navigator.setRef(refSource)
        navigator.setFromVideo()
        navigator.open(context)

        return true
    }

    fun openAuthor(context: Context) {
        // Music videos open the artist; other videos open authorId, or ownerId when authorId is 0.
        if (video is MusicVideoFile) {
            AudioBridge.getInstance()
                .openArtist(
                    context,
                    video,
                    refSource
                )
        } else {
            UsersBridgeProvider.get().openProfile(
                context,
                if (video.authorId != 0) video.authorId else video.ownerId,
                ref = refSource
            )
        }
    }

    fun isRequestPending(): Boolean {
        return requestPending
    }

    /**
     * Must be paired with release, which unregisters the same receiver.
     */
    fun registerMovedReceiver(context: Context) {
        val localBroadcastManager = LocalBroadcastManager.getInstance(context)
        localBroadcastManager.registerReceiver(
            movedReceiver,
            IntentFilter("com.vkontakte.android.VIDEO_MOVED")
        )
    }

    fun share(context: Context) {
        SharingBridge.get().share(context, video)
    }

    /**
     * Sets ownerSubscribed to true on any result value; errors are shown through ThrowableExt and
     * leave the flag unchanged.
     */
    fun subscribe(context: Context) {
        UsersBridgeProvider.get().changeSubscription(video.ownerId, false, video.trackCode)
            .subscribe(object : VideoDisposableObserver<Boolean>(context) {
                override fun onError(e: Throwable) {
                    ThrowableExt.showError(e)
                }

                override fun onResult(result: Boolean) {
                    video.ownerSubscribed = true
                    listeners.forEach { it.onVideoChanged(video) }

                    ToastUtils.showToast(
                        context.getString(
                            R.string.video_owner_subscribed,
                            video.ownerName
                        )
                    )
                }
            })
    }

    /**
     * Mirrors subscribe with true as the second argument, and clears ownerSubscribed on any result
     * value.
     */
    fun unsubscribe(context: Context) {
        UsersBridgeProvider.get().changeSubscription(video.ownerId, true, video.trackCode)
            .subscribe(object : VideoDisposableObserver<Boolean>(context) {
                override fun onError(e: Throwable) {
                    ThrowableExt.showError(e)
                }

                override fun onResult(result: Boolean) {
                    video.ownerSubscribed = false
                    listeners.forEach { it.onVideoChanged(video) }

                    ToastUtils.showToast(
                        context.getString(
                            R.string.video_owner_unsubscribed,
                            video.ownerName
                        )
                    )
                }
            })
    }

    /**
     * onVideoChanged is called after every state change; dismiss is called when a matching close
     * notification (id 9) arrives.
     */
    interface VideoFileListener {
        fun onVideoChanged(video: VideoFile)
        fun dismiss()
    }

    class Receiver(
        private val controllerRef: WeakReference<VideoFileController>
    ) : BroadcastReceiver() {
        /**
         * Re-queries the added state when a video-moved broadcast arrives, and does nothing once
         * the controller has been collected.
         */
        override fun onReceive(context: Context, intent: Intent) {
            if ("com.vkontakte.android.VIDEO_MOVED" == intent.action) {
                val controller = controllerRef.get()
                if (controller != null) {
                    controller.requestIsAdded(context)
                }
            }
        }
    }

    /**
     * A single shared instance logs errors from refreshVideo.
     */
    private class ErrorLogConsumer : Consumer<Throwable> {
        override fun accept(error: Throwable) {
            logError(error)
        }

        private fun logError(e: Throwable) {
            L.error(e)
        }

        companion object {
            val errorLogger = ErrorLogConsumer()
        }
    }

    companion object {
        /**
         * Read once in the companion object and shared by every controller, so each controller's
         * quality list is capped at the same level.
         */
        private val maxLevel = VideoUtils.playerType
    }
}
