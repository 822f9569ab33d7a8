/*
 * Contract for a cache of videos keyed by url. loadVideo fills the cache and reports through
 * LoadListener, CacheListener reports how much of a file is cached, and isCached asks whether a
 * url is already there.
 */
package com.vk.mediastore.a

import java.io.File

/**
 * A cache of videos by url: loads a video into it ahead of playback and tells when it is there.
 */
interface VideoCache {

    interface CacheListener {
        fun onCacheAvailable(file: File?, url: String?, percentsAvailable: Int)
    }

    interface LoadListener {
        fun onStart()
        fun onProgress(progress: Float)
        fun onComplete(url: String?, cachedUrl: String?)
    }

    fun loadVideo(url: String?, preload: Boolean, listener: LoadListener?)

    fun isCached(url: String): Boolean
}
