/*
 * Parses posts from JSON shaped like newsfeed.get output with Post.parse, passes each through
 * PostDisplayItemsBuilder.buildItems with one feed-mode context, and compares the resulting view
 * types in order. Type 0 opens and type 1 closes every list here; these are the types
 * FeedDisplayTest binds to the header and footer holders. The last test also binds a row to an
 * AnimationHolder to read its label and thumbnail. It then turns off the gif_autoplay preference
 * and rebuilds the same post to see the GIF row change type.
 */
package com.vk.newsfeed

import android.preference.PreferenceManager
import android.widget.FrameLayout
import android.widget.TextView
import com.vk.dto.newsfeed.entries.Post
import com.vk.imageloader.view.GenericVKImageView
import com.vk.newsfeed.holders.attachments.AnimationHolder
import com.vtosters.lite.R
import org.robolectric.RuntimeEnvironment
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

    /**
     * Every buildItems call here takes this feed-mode context, so the expected types are the ones
     * the feed uses.
     */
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
        // The two photos and the video collapse into the single type-5 row, while the link and the
        // poll get one row each; with empty text no text row sits after the header.
        assertEquals(listOf(0, 5, 43, 40, 1), rows.map { it.viewType })
        // Three attachments: both photos, including the one with no sizes, and the video.
        assertEquals(3, (rows[1] as AttachmentsPostDisplayItem).attachments.size)
    }

    @Test
    fun posterTakesTheTextRowAndTheSharedPostFollows() {
        val post = Post.parse(JSONObject("""{"owner_id": 1, "id": 2, "date": 1, "text": "Hi",
            "poster": {"id": 11, "main_color": "3F8AE0", "text_color": "FFFFFF"},
            "copy_history": [{"owner_id": 2, "id": 3, "date": 1, "text": "",
                "attachments": [{"type": "video", "video": {"id": 3, "owner_id": 2}}]}]}"""))
        // The six-digit hex colour gains a full alpha byte, so "3F8AE0" becomes 0xFF3F8AE0.
        assertEquals(0xFF3F8AE0.toInt(), post.poster!!.color)
        assertEquals(0xFFFFFFFF.toInt(), post.poster!!.textColor)
        val rows = PostDisplayItemsBuilder.buildItems(post, feed, null, "feed")
        // The poster row 75 sits where the text row would be, and the shared post's rows follow it
        // before the footer.
        assertEquals(listOf(0, 75, 3, 58, 1), rows.map { it.viewType })
        assertSame(post.repost, rows[2].entry)
        assertSame(post.repost, rows[3].entry)
        assertTrue(rows.all { it.rootEntry === post })
    }

    @Test
    fun aGifPlaysInItsOwnRowWhileGifsPlayByThemselves() {
        val post = Post.parse(JSONObject("""{"owner_id": 1, "id": 3, "date": 1, "text": "", "attachments": [{"type": "doc", "doc": {
            "id": 6, "owner_id": 1, "ext": "gif", "type": 3, "size": 2048, "url": "https://example.com/a.gif",
            "preview": {"photo": {"sizes": [{"type": "m", "url": "https://example.com/a.jpg", "width": 200, "height": 100}]}, "video": {"src": "https://example.com/a.mp4"}}}}]}"""))
        val rows = PostDisplayItemsBuilder.buildItems(post, feed, null, "feed")
        assertEquals(listOf(0, 7, 1), rows.map { it.viewType })
        val holder = AnimationHolder(FrameLayout(RuntimeEnvironment.getApplication())).also { it.bind(rows[1]) }
        // Before it plays, the row gives the file's size.
        assertTrue(holder.itemView.findViewById<TextView>(R.id.duration).text.startsWith("GIF, 2"))
        // Its picture until then is the preview, not the GIF file.
        val thumb = holder.itemView.findViewById<GenericVKImageView>(R.id.att_doc_thumb).controller.toString()
        // The trailing comma pins the match to the whole preview address.
        assertTrue(thumb.contains("uri=https://example.com/a.jpg,"))
        // With GIFs not playing by themselves, the GIF is its picture.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("gif_autoplay", false).commit()
        // Only the middle row's type changes, from 7 to 11.
        assertEquals(listOf(0, 11, 1), PostDisplayItemsBuilder.buildItems(post, feed, null, "feed").map { it.viewType })
    }
}
