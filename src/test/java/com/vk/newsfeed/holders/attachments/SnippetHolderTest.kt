/*
 * Builds a post with one link attachment that has a photo, turns it into display items with
 * PostDisplayItemsHelper, and binds the only item to a BigSnippetHolder inside an activity. One
 * test checks the card's title and caption, and that tapping the card starts a VIEW intent for the
 * URL. The other test saves the link with the fave star against a running server, then reads the
 * saved items back with FaveGet. The activity is created lazily, once per test instance, after the
 * sync service is bound.
 */
package com.vk.newsfeed.holders.attachments

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.FrameLayout
import android.widget.TextView
import com.vk.api.ApiStandIn
import com.vk.api.fave.FaveGet
import com.vk.dto.attachments.SnippetAttachment
import com.vk.dto.newsfeed.entries.Post
import com.vk.newsfeed.PostDisplayItemsHelper
import com.vk.newsfeed.h0.AttachmentPostDisplayItem
import com.vtosters.lite.R
import com.vtosters.lite.data.PostInteract
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** A post's link with a picture: its card shows the page, a tap opens it, the star saves it. */
@RunWith(RobolectricTestRunner::class)
class SnippetHolderTest {

    /** The rows are made for a list in an activity, as in the feed. */
    private val activity by lazy {
        ApiStandIn.bindSyncService()
        Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    /**
     * The helper must produce exactly one item (single throws otherwise), and its view type must
     * be 42 before BigSnippetHolder binds it.
     */
    private fun card(): BigSnippetHolder {
        // The photo has a single 800 by 400 size, so that is the only picture the card can use.
        val post = Post.parse(JSONObject("""{"id": 9, "owner_id": 101, "date": 1, "text": "",
            "attachments": [{"type": "link", "link": {"url": "https://example.org/bridge", "title": "The new bridge",
            "caption": "example.org", "photo": {"id": 1, "owner_id": 101, "sizes": [{"url": "https://example.org/b.jpg", "width": 800, "height": 400, "type": "x"}]}}}]}"""))
        val row = PostDisplayItemsHelper.buildAttachmentItems(post.attachments, post, null, false, PostInteract.create(post, "feed"))
            .single() as AttachmentPostDisplayItem
        assertEquals(42, row.viewType)
        return BigSnippetHolder(FrameLayout(activity)).also { it.bind(row) }
    }

    @Test
    fun cardShowsThePageAndOpensIt() {
        val holder = card()
        assertEquals("The new bridge", holder.itemView.findViewById<TextView>(R.id.title).text.toString())
        assertEquals("example.org", holder.itemView.findViewById<TextView>(R.id.link).text.toString())
        // A second passes on the main looper before the tap, so delayed work started by bind has
        // run first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        holder.itemView.performClick()
        // The card's intent is read from the shadow of the activity the holder was built in.
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://example.org/bridge", opened.dataString)
    }

    @Test
    fun starSavesTheLink() {
        ApiStandIn.openClickLock()
        val server = ApiStandIn.start()
        try {
            val holder = card()
            // Two seconds of looper time pass between binding and the tap on the star.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            holder.itemView.findViewById<android.view.View>(R.id.fave).performClick()
            // The attachment's isFave turns true once the save has gone through, so waiting on it
            // covers the request.
            ApiStandIn.idleUntil { (holder.attachment as SnippetAttachment).isFave }
            val saved = FaveGet(0, 50, null, null, false, null, null).executeSync().items
            // The saved items are searched for a snippet with the same URL, whatever else the list
            // holds.
            assertTrue(saved.any { (it.content as? SnippetAttachment)?.url == "https://example.org/bridge" })
        } finally {
            server.stop()
        }
    }
}
