/*
 * Holds a SimpleCache for dir with a least-recently-used evictor capped at maxBytes and a database
 * built on the app context. cacheProvider supplies the instance, and the cache property reads it
 * through cacheProvider on every access.
 */
package com.vk.mediastore.media.exo

import com.google.android.exoplayer2.database.ExoDatabaseProvider
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import com.vk.core.util.AppContextHolder
import com.vk.core.util.provider

/**
 * The player's video cache: an ExoPlayer cache in the folder, the least recently used dropped past maxBytes.
 */
class ExoVideoCache(private val dir: java.io.File, private val maxBytes: Long) {

    private val cacheProvider = provider {
        SimpleCache(dir, LeastRecentlyUsedCacheEvictor(maxBytes), ExoDatabaseProvider(AppContextHolder.context))
    }

    val cache: SimpleCache
        get() = cacheProvider.get()

    /** Empties the cache; it stays open, as the players made before hold it. */
    @Synchronized
    fun clear() {
        // Removes every key's resource but keeps the SimpleCache open. @Synchronized makes
        // concurrent clears on one instance run one at a time.
        cache.keys.forEach { cache.removeResource(it) }
    }
}
