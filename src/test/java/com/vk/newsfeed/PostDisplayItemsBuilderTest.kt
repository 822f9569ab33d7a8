/*
 * Turns parsed entries into rows with `PostDisplayItemsBuilder` in feed mode and checks each row's
 * view type, card type and shared fields. `post` parses one fixed post, and its `extra` text is
 * spliced into the JSON object before its closing brace. Per the holder mapping in
 * `FeedDisplayTest`, types 0, 2 and 1 are the header, text and footer rows.
 */
package com.vk.newsfeed

import com.vk.dto.newsfeed.entries.FeedbackPoll
import com.vk.dto.newsfeed.entries.Post
import com.vtosters.lite.ui.posts.PostDisplayContext
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** How feed entries become rows: the post's card in order, its ends, a hidden entry, the poll. */
@RunWith(RobolectricTestRunner::class)
class PostDisplayItemsBuilderTest {

    private val feed = PostDisplayContext.Builder().setFeedMode().build()

    private fun post(extra: String = "") =
        Post.parse(JSONObject("""{"owner_id": 101, "id": 5, "date": 1, "text": "First snow today!", "track_code": "tc5"$extra}"""))

    @Test
    fun postGivesHeaderTextAndFooterInOneCard() {
        val items = PostDisplayItemsBuilder.buildItems(post(), feed, null, "feed")
        assertEquals(listOf(0, 2, 1), items.map { it.viewType })
        // The header, text and footer rows each get a different card type. Every row carries the
        // same ref, an interaction handler and the same display context, and every row is
        // clickable.
        assertEquals(listOf(2, 0, 4), items.map { it.cardType })
        assertTrue(items.all { it.ref == "feed" && it.postInteract != null && it.displayContext === feed && it.isClickable })

        val sourced = PostDisplayItemsBuilder.buildItems(post(""", "copyright": {"link": "https://example.com"}, "marked_as_ads": 1"""), feed, null, "feed")
        assertEquals(listOf(0, 2, 21, 84, 1), sourced.map { it.viewType })
    }

    @Test
    fun hiddenEntryAndPollAreOneRowCards() {
        // A hidden entry collapses to a single row of type 94, which is not clickable. A feedback
        // poll with no questions still gives its single row of type 100, and both use card type 6.
        val hidden = post().apply { setIgnored(true) }
        val row = PostDisplayItemsBuilder.buildItems(hidden, feed, null, "feed").single()
        assertEquals(94, row.viewType)
        assertEquals(6, row.cardType)
        assertFalse(row.isClickable)

        val poll = FeedbackPoll.parse(JSONObject("""{"track_code": "feedback", "poll": {"title": "How is your feed?", "questions": []}}"""))
        val pollRow = PostDisplayItemsBuilder.buildItems(poll, feed, null, "feed").single()
        assertEquals(100, pollRow.viewType)
        assertEquals(6, pollRow.cardType)
    }
}
