/*
 * Gives process-wide access to four media caches: video covers, video, GIF and small files. Each
 * cache is built lazily on its first request, and that same instance is returned from then on. The
 * video cache's directory and size limit depend on whether external storage was available when it
 * was first built. clearAll empties three of the caches and deletes the video and covers
 * directories on disk.
 */
package com.vk.mediastore

import base.helpers.general.misc.FileUtils

import com.vk.mediastore.a.GifCache
import com.vk.mediastore.a.SmallFileCache
import com.vk.mediastore.media.exo.ExoVideoCache
import com.vk.mediastore.legacy.ProxyVideoCache
import com.vk.mediastore.system.MediaStoreController

import java.io.File

object MediaStorage {
    private val videoCoversLazy = lazy {
        ProxyVideoCache(FileUtils.getLiveCoversVideoCacheDir(), 10, 52428800L)
    }

    private val videoLazy = lazy {
        createVideoCache()
    }

    private val gifLazy = lazy {
        GifCache(FileUtils.getGifCacheDir(), 52428800L)
    }

    private val smallFileCacheLazy = lazy {
        SmallFileCache(FileUtils.getSmallCacheDir(), 10485760L)
    }

    /**
     * With external storage the limit is 52428800 bytes (50 MiB), otherwise 16777216 bytes (16
     * MiB). It is read only once, when the lazy video cache is created.
     */
    private val videoCacheSize: Long
        get() = if (storageType != 1) 16777216L else 52428800L

    // 1 when external storage is used, 0 otherwise
    private val storageType: Int
        get() = if (FileUtils.hasExternalStorage()) 1 else 0

    private fun videoInstance(): ExoVideoCache {
        return videoLazy.value
    }

    private fun videoCoversInstance(): ProxyVideoCache {
        return videoCoversLazy.value
    }

    private fun gifInstance() = gifLazy.value

    private fun smallFileCacheInstance() = smallFileCacheLazy.value

    @JvmStatic
    fun getController(): MediaStoreController {
        return MediaStoreController.getInstance()
    }

    /**
     * A null folder falls back to the video directory for the current storage type. The shown
     * callers always pass null.
     */
    private fun createVideoCache(folder: File? = null): ExoVideoCache {
        return ExoVideoCache(folder ?: FileUtils.getVideoCacheDir(storageType), videoCacheSize)
    }

    @JvmStatic
    fun getVideoCache(): ExoVideoCache {
        return videoInstance()
    }

    @JvmStatic
    fun getVideoCoversCache(): ProxyVideoCache {
        return videoCoversInstance()
    }

    @JvmStatic
    fun getGifCache() = gifInstance()

    @JvmStatic
    fun getSmallFileCache() = smallFileCacheInstance()

    @JvmStatic
    fun clearAll() {
        getVideoCache().clear()
        getVideoCoversCache().clearCache()
        getGifCache().clear()
        // Both storage-type directories are deleted because the directory in use depended on the
        // storage state when the cache was created.
        FileUtils.deleteDir(FileUtils.getVideoCacheDir(0))
        FileUtils.deleteDir(FileUtils.getVideoCacheDir(1))
        FileUtils.deleteDir(FileUtils.getLiveCoversVideoCacheDir())
    }
}
