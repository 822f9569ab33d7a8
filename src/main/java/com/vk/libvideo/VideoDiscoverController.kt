/*
 * Loads pages of videos related to one video and appends them to a wrapped DiscoverAdapter as
 * autoplay items. A call to loadNextPage requests ten videos from the current offset. A successful
 * load then runs onLoadSuccess, which moves the offset, hides the footer, adds the videos and
 * notifies the listener. A failed load logs the error and shows a footer error after a delay.
 * While paused, arriving videos are queued and are flushed by setPaused(false). The adapter and
 * the listener are held only weakly.
 */
package com.vk.libvideo

import android.content.Context

import com.vk.api.video.VideoDiscover
import com.vk.core.util.ThreadUtils
import com.vk.dto.common.VideoFile
import com.vk.libvideo.autoplay.AutoPlayInstanceHolder
import com.vk.libvideo.v.DiscoverAdapter
import com.vk.libvideo.v.DiscoverAutoPlayItem
import com.vk.lists.PaginatedRecyclerAdapter
import com.vk.log.L
import com.vk.media.player.PlayerTypes

import io.reactivex.functions.Consumer

import java.lang.ref.WeakReference

class VideoDiscoverController(
    context: Context,
    file: VideoFile,
    private val source: String,
    adapter: PaginatedRecyclerAdapter<DiscoverAdapter>,
    listener: DiscoverListener,
) {

    private val ownerId = file.ownerId
    private val videoId = file.videoId

    /**
     * Posted 1.5 seconds after a failed load. Every new load cancels it, so a late error never
     * replaces the loading footer.
     */
    private val refreshRunnable: Runnable = Runnable {
        adapterRef.get()?.showFooterError()
    }

    /**
     * Weak references keep the controller from holding the UI alive. Once these are cleared,
     * updates to the adapter and the listener are skipped.
     */
    private var adapterRef: WeakReference<PaginatedRecyclerAdapter<DiscoverAdapter>> = WeakReference(adapter)
    private var listenerRef: WeakReference<DiscoverListener> = WeakReference(listener)

    /**
     * Computed once from the context at construction and sent with every page request.
     */
    private val playerType: String = PlayerTypes.qualityLabel(PlayerTypes.qualityForDisplay(context))

    private var paused: Boolean = false
    private var pendingVideos: ArrayList<VideoFile> = ArrayList()

    private var hasMore = true
    private var offset = 0

    fun setHasMore(value: Boolean) {
        hasMore = value
    }

    fun hasMore() = hasMore

    fun setPaused(value: Boolean) {
        if (paused != value) {
            paused = value
            // Pausing again does not flush the queue; only a change to unpaused does.
            if (!value && pendingVideos.isNotEmpty()) addVideos(pendingVideos)
        }
    }

    fun isPaused(): Boolean = paused

    fun loadNextPage() {
        // The offset moves only on success, so a retry after a failure asks for the same page
        // again.
        loadPage(offset)
    }

    private fun loadPage(offset: Int) {
        ThreadUtils.cancel(refreshRunnable)

        val adapter = adapterRef.get()
        adapter?.showFooterLoading()

        // Emits a pair of the page's videos and the total count, and delivers it on the UI thread.
        VideoDiscover(ownerId, videoId, offset, 10, source, playerType).toUiObservable().subscribe(
            Consumer<Pair<List<VideoFile>, Int>> { onLoadSuccess(it) },
            Consumer<Throwable> {
                L.error(it)
                ThreadUtils.postDelayed(refreshRunnable, 1500L)
            }
        )
    }

    private fun onLoadSuccess(result: Pair<List<VideoFile>, Int>) {
        val totalCount = result.second
        // The offset grows by the number of videos received, not by the count in the result's
        // second field; with a count of 30 and ten videos, offset 0 becomes 10 and hasMore stays true.
        offset += result.first.size
        hasMore = offset < totalCount

        val adapter = adapterRef.get()
        adapter?.hideFooter()

        addVideos(result.first)

        // Runs even while paused, when the new videos were only queued and not yet shown.
        listenerRef.get()?.onDataLoaded()
    }

    fun addVideos(list: List<VideoFile>) {
        // Without an adapter the videos are dropped, not queued, even while paused.
        val adapter = adapterRef.get() ?: return

        // While paused, videos are queued and added once resumed
        if (paused) pendingVideos.addAll(list)
        else {
            val innerAdapter = adapter.wrappedAdapter as DiscoverAdapter

            // New items go after the existing ones, so pages appear in load order.
            var position = innerAdapter.itemCount
            innerAdapter.insertAll(position, list.map {
                DiscoverAutoPlayItem(AutoPlayInstanceHolder.instance.obtainAutoPlay(it).apply {
                    setReferrer(source)
                })
            })

            // When the list passed in is pendingVideos itself, it was already mapped above, so
            // clearing it here loses nothing.
            pendingVideos.clear()
        }
    }

    interface DiscoverListener {
        fun onDataLoaded()
    }

    companion object
}
