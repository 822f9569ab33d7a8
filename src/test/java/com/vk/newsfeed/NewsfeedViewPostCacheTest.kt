/*
 * Checks `NewsfeedViewPostCache`'s limit of 642 viewed ids and its saved copy. Ids 1_1 to 1_642
 * fill the cache, and marking 1_1 again makes it the newest entry. Marking 1_643 then drops 1_2,
 * now the oldest. `saveIds` writes through `SerializerCache` asynchronously, so the loop reloads
 * the stored set every 20 ms, up to 1500 times (about 30 seconds), running the main looper between
 * tries, until a copy arrives with 642 ids, the oldest being 1_3.
 */
package com.vk.newsfeed

import android.os.Looper
import com.vk.common.cache.SerializerCache
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NewsfeedViewPostCacheTest {

    /** At most 642 viewed posts are kept, the oldest dropped first; a post seen again counts as newest; the ids outlive the process. */
    @Test
    fun keepsTheNewestViewedPosts() {
        NewsfeedViewPostCache.markViewed("1_1")
        for (i in 2..642) NewsfeedViewPostCache.markViewed("1_$i")
        NewsfeedViewPostCache.markViewed("1_1")
        NewsfeedViewPostCache.markViewed("1_643")
        assertTrue(NewsfeedViewPostCache.containsPostId("1_1"))
        assertFalse(NewsfeedViewPostCache.containsPostId("1_2"))

        NewsfeedViewPostCache.saveIds()
        var stored: NewsfeedViewPostCache.SetWrapper? = null
        for (i in 0 until 1500) {
            if (stored != null) break
            SerializerCache.load<NewsfeedViewPostCache.SetWrapper>("newsfeed:cache:view_post:ids").subscribe { stored = it }
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(642, stored!!.count())
        assertEquals("1_3", stored!!.oldestId())
    }
}
