/*
 * Builds ExoPlayer cache keys. An explicit DataSpec key wins, then the URI's c_uniq_tag query
 * value, then the string form of the URI path's hash.
 */
package com.vk.mediastore.a

import android.net.Uri

import com.google.android.exoplayer2.upstream.cache.CacheKeyFactory
import com.google.android.exoplayer2.upstream.DataSpec

class VideoCacheKeyProvider : CacheKeyFactory {
    // Query parameter that carries an explicit cache key
    private val cacheKeyParam = "c_uniq_tag"

    fun keyFromUri(uri: Uri): String {
        // If the path is null, the safe call yields null, and toString turns it into the key
        // "null".
        return uri.getQueryParameter(cacheKeyParam) ?: uri.path?.hashCode().toString()
    }

    override fun buildCacheKey(dataSpec: DataSpec): String {
        return dataSpec.key ?: keyFromUri(dataSpec.uri)
    }
}
