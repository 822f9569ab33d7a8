/*
 * Holds viewed-segment records in memory keyed by the pair (viewId, segmentLength), reached
 * through one shared instance. On construction it fills the map from the serializer cache without
 * blocking. Each put, remove or clear then writes the full current list back to the cache. Reads
 * made before that load finishes see only records put in the meantime, and isLoaded tells callers
 * whether the load has completed.
 */
package com.vk.libvideo.storage

import androidx.core.util.Pair
import com.vk.common.cache.SerializerCache
import io.reactivex.functions.Consumer
import java.util.concurrent.ConcurrentHashMap

/**
 * Хранилище просмотренных сегментов видео
 */
class VideoViewedSegmentsStorage private constructor() {

    /**
     * A second record with the same (viewId, segmentLength) pair replaces the first.
     */
    private val segmentsByKey = ConcurrentHashMap<Pair<Int, Int>, CachedVideoViewedSegments>()
    /**
     * Загрузились ли сегменты из [SerializerCache]
     * @see SerializerCache
     */
    var isLoaded = false

    init {
        // Load errors go to IgnoringErrorConsumer, so a failed load leaves isLoaded false and the
        // map empty. Loaded records overwrite any same-key records put before the callback ran.
        SerializerCache.load<List<CachedVideoViewedSegments>>(FILE_NAME)
            .subscribe(Consumer { cached ->
                cached.forEach { segments ->
                    segmentsByKey[Pair(segments.viewId, segments.segmentLength)] = segments
                }
                isLoaded = true
            }, IgnoringErrorConsumer)
    }

    /**
     * Получить по viewId и длине сегмента
     * @see CachedVideoViewedSegments.viewId
     * @see CachedVideoViewedSegments.segmentLength
     */
    fun getSegments(key: Pair<Int, Int>) = segmentsByKey[key]

    /**
     * Удаляем все [CachedVideoViewedSegments] с диска
     */
    fun clear() {
        segmentsByKey.clear()
        // Writes an empty list, so the cached file is emptied as well.
        persist()
    }

    /**
     * Кладем [CachedVideoViewedSegments] на диск
     */
    fun putSegments(segments: CachedVideoViewedSegments) {
        segmentsByKey[Pair(segments.viewId, segments.segmentLength)] = segments
        persist()
    }


    /**
     * Получить все
     */
    fun getAllSegments() = segmentsByKey.values.toList()

    /**
     * Удаляем [CachedVideoViewedSegments] с диска
     */
    fun removeSegments(key: Pair<Int, Int>) {
        segmentsByKey.remove(key)
        persist()
    }

    /**
     * Сохранение в serializer cache
     */
    private fun persist() {
        // Saves a copied snapshot of all values, so every change rewrites the whole file rather
        // than one entry.
        SerializerCache.save(FILE_NAME, getAllSegments())
    }

    private object IgnoringErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) {}
    }

    companion object {
        private const val FILE_NAME = "video_viewed_segments"

        /**
         * Holder.instance is created on the first read of instance, which also starts the cache
         * load.
         */
        private val lazyInstance = lazy { Holder.instance }

        val instance: VideoViewedSegmentsStorage
            get() = lazyInstance.value
    }

    private object Holder {
        val instance = VideoViewedSegmentsStorage()
    }

}
