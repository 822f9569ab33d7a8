package com.vk.newsfeed

import com.vk.dto.newsfeed.entries.Post
import com.vk.newsfeed.h0.AttachmentsPostDisplayItem
import com.vtosters.lite.ui.posts.PostDisplayContext
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A post's content rows: its attachments as newsfeed.get gives them, a poster, the post it shares. */
@RunWith(RobolectricTestRunner::class)
class PostDisplayItemsHelperTest {

    private val feed = PostDisplayContext.Builder().setFeedMode().build()

    @Test
    fun photosAndVideosShareOneRowOtherKindsTheirOwn() {
        val post = Post.parse(JSONObject("""{"owner_id": 1, "id": 1, "date": 1, "text": "", "attachments": [
            {"type": "photo", "photo": {"id": 1, "owner_id": 1, "sizes": [{"type": "x", "url": "u", "width": 10, "height": 10}]}},
            {"type": "photo", "photo": {"id": 2, "owner_id": 1, "sizes": []}},
            {"type": "video", "video": {"id": 3, "owner_id": 1, "title": "v"}},
            {"type": "link", "link": {"url": "https://example.com"}},
            {"type": "poll", "poll": {"id": 4, "owner_id": 1}},
            {"type": "sticker", "sticker": {"id": 5}}]}"""))
        // The sticker is not a kind a post's rows show: it is left out.
        assertEquals(5, post.attachments.size)
        val rows = PostDisplayItemsBuilder.buildItems(post, feed, null, "feed")
        assertEquals(listOf(0, 5, 43, 40, 1), rows.map { it.viewType })
        assertEquals(3, (rows[1] as AttachmentsPostDisplayItem).attachments.size)
    }

    @Test
    fun posterTakesTheTextRowAndTheSharedPostFollows() {
        val post = Post.parse(JSONObject("""{"owner_id": 1, "id": 2, "date": 1, "text": "Hi",
            "poster": {"id": 11, "main_color": "3F8AE0", "text_color": "FFFFFF"},
            "copy_history": [{"owner_id": 2, "id": 3, "date": 1, "text": "",
                "attachments": [{"type": "video", "video": {"id": 3, "owner_id": 2}}]}]}"""))
        assertEquals(0xFF3F8AE0.toInt(), post.poster!!.color)
        assertEquals(0xFFFFFFFF.toInt(), post.poster!!.textColor)
        val rows = PostDisplayItemsBuilder.buildItems(post, feed, null, "feed")
        assertEquals(listOf(0, 75, 3, 58, 1), rows.map { it.viewType })
        assertSame(post.repost, rows[2].entry)
        assertSame(post.repost, rows[3].entry)
        assertTrue(rows.all { it.rootEntry === post })
    }
}
