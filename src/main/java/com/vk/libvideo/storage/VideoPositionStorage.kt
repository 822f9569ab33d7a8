package com.vk.libvideo.storage

import com.vk.common.cache.SerializerCache
import com.vk.media.player.VideoHelper
import io.reactivex.functions.Consumer
import java.util.concurrent.ConcurrentHashMap

class VideoPositionStorage private constructor() {

    private val flushTask = Runnable { saveToCache() }

    private val positions: ConcurrentHashMap<String, Pair<Long, Long>> = ConcurrentHashMap()

    init {
        // Only entries saved after the cutoff are restored; entries from older sessions are
        // dropped before reaching the map.
        SerializerCache.load<CachedVideoPosition>("video_position").subscribe(Consumer { cached ->
            cached.filter { it.timestamp > cutoffMillis }
                .forEach { positions[it.videoKey] = Pair(it.position, it.timestamp) }
        }, ErrorConsumer)
    }

    private fun scheduleSave() {
        // Debounces saves: each change cancels any pending flush, so a burst of updates writes the
        // cache once, 100 ms after the last change.
        VideoHelper.handler.removeCallbacks(flushTask)
        VideoHelper.handler.postDelayed(flushTask, 100)
    }

    private fun saveToCache() {
        val list = mutableListOf<CachedVideoPosition>()
        positions.entries.forEach {
            list += CachedVideoPosition(it.key, it.value.first, it.value.second)
        }
        SerializerCache.save("video_position", list)
    }

    fun getPosition(videoKey: String): Long {
        // Unknown keys give 0, meaning playback starts from the beginning.
        return positions[videoKey]?.first ?: 0L
    }

    fun putPosition(videoKey: String, position: Long) {
        // The timestamp is refreshed on each update, so a video played recently stays within the
        // 30-day window.
        positions[videoKey] = Pair(position, System.currentTimeMillis())
        scheduleSave()
    }

    fun removePosition(videoKey: String) {
        positions.remove(videoKey)
        scheduleSave()
    }

    private object InstanceHolder {
        val instance = VideoPositionStorage()
    }

    companion object {
        val instance by lazy { InstanceHolder.instance }

        // Cached positions saved more than 30 days ago are not restored.
        val cutoffMillis = System.currentTimeMillis() - 1000L * 3600 * 24 * 30
    }
}

// Errors while loading cached positions are ignored.
private object ErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable?) {
        ignoreError(t)
    }

    private fun ignoreError(t: Throwable?) {}
}
