/*
 * Checks which parts of a request VideoCacheKeyProvider builds its cache key from. By default only
 * the path counts, so host and query string don't matter. A c_uniq_tag query parameter takes the
 * place of the path, and a key set on the DataSpec wins over both.
 */
package com.vk.mediastore.a

import android.net.Uri
import com.google.android.exoplayer2.upstream.DataSpec
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VideoCacheKeyProviderTest {

    private val keys = VideoCacheKeyProvider()

    /**
     * Builds a DataSpec from the url and optional key and returns the provider's key for it.
     */
    private fun key(url: String, key: String? = null) =
        keys.buildCacheKey(DataSpec.Builder().setUri(Uri.parse(url)).setKey(key).build())

    @Test
    fun cacheKeys() {
        // the same file from another host or with other query parameters is one entry
        assertEquals(key("https://cdn1.example.com/v/1.mp4?expires=1"), key("https://cdn2.example.com/v/1.mp4?expires=2"))
        assertNotEquals(key("https://cdn1.example.com/v/1.mp4"), key("https://cdn1.example.com/v/2.mp4"))
        // an explicit tag in the url, then a key on the request, win over the path
        assertEquals("tag7", key("https://cdn1.example.com/v/1.mp4?c_uniq_tag=tag7"))
        // The request key wins even when the url carries a tag.
        assertEquals("k", key("https://cdn1.example.com/v/1.mp4?c_uniq_tag=tag7", "k"))
    }
}
