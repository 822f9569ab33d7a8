/*
 * Lazily builds one SimpleCache for autoplay GIFs, with LRU eviction, on external storage when
 * present and internal otherwise. clearCache releases that cache, deletes both directories and
 * resets the provider, so the next read of gifCache builds a new cache.
 */
package com.vk.media.player.cache

import androidx.annotation.WorkerThread
import base.helpers.general.misc.FileUtils
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import com.vk.core.util.LazyProvider
import com.vk.core.util.Provider

object AutoPlayCacheHolder {

    /**
     * On external storage this is 10 * 1024 * 1024 = 10485760 bytes, and on internal storage
     * 5242880 bytes.
     */
    private val maxCacheBytes: Long

        get() = if (storageLocation == FileUtils.EXTERNAL) 10 * 1024 * 1024 else 5 * 1024 * 1024

    private val storageLocation: Int

        get() = if (FileUtils.hasExternalStorage()) FileUtils.EXTERNAL else FileUtils.INTERNAL

    private val gifCacheProvider: Provider<SimpleCache> = LazyProvider.create {
        val storageLocation = storageLocation

        // При использовании внешнего хранилища удаляем кэш во внутреннем
        if (storageLocation == FileUtils.EXTERNAL) {

            FileUtils.getAutoplayGif(FileUtils.INTERNAL).delete()

        }

        val evictor = LeastRecentlyUsedCacheEvictor(maxCacheBytes)
        SimpleCache(FileUtils.getAutoplayGif(storageLocation), evictor)
    }

    val gifCache by gifCacheProvider

    @WorkerThread
    fun clearCache() {

        try {

            gifCache.release()

            FileUtils.getAutoplayGif(FileUtils.EXTERNAL).deleteRecursively()
            FileUtils.getAutoplayGif(FileUtils.INTERNAL).deleteRecursively()

            // The reset comes after the deletion, so a later read of gifCache creates a fresh
            // SimpleCache over the emptied directory.
            gifCacheProvider.reset()
        } catch (ignored: Throwable) {

        }
    }
}
