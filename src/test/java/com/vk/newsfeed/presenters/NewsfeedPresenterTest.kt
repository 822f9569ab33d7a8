/*
 * Drives a real NewsfeedPresenter against a dynamic-proxy view of NewsfeedContract and a test
 * server that is started before and stopped after each test. The proxy keeps the PaginationHelper
 * the presenter builds, so tests trigger reload and loadNext through it. It also records whether
 * the empty state was last shown or hidden. waitFor repeatedly drains the main looper and sleeps
 * briefly until a condition holds or 30 seconds pass, then asserts the condition. Each test ends
 * with onDestroy.
 */
package com.vk.newsfeed.presenters

import android.os.Bundle
import android.os.Looper
import com.vk.api.ApiStandIn
import com.vk.api.base.ApiRequest
import com.vk.dto.newsfeed.entries.FeedbackPoll
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.dto.newsfeed.entries.Post
import com.vk.lists.PaginationHelper
import com.vk.newsfeed.NewsfeedInactiveTimeTracker
import com.vk.newsfeed.contracts.NewsfeedContract
import com.vk.newsfeed.controllers.NewsfeedController
import com.vk.newsfeed.controllers.PostsController
import com.vk.newsfeed.loading.SeamlessNewsfeedLoadingDelegate
import com.vtosters.lite.api.newsfeed.NewsfeedGet
import com.vtosters.lite.ui.posts.PostDisplayContext
import com.vtosters.stubs.StubServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy

/** The feed's presenter pages newsfeed.get against the server's stand-in and keeps its rows in step. */
@RunWith(RobolectricTestRunner::class)
class NewsfeedPresenterTest {
    private lateinit var server: StubServer
    /**
     * Set when the presenter asks the view for pagination; the tests read it right after
     * restoreState, so that call must already have asked.
     */
    private var helper: PaginationHelper? = null
    /**
     * True after showEmptyState and false after hideEmptyState; it starts false.
     */
    private var emptyStateShown = false

    /** The feed's view: the pagination it is asked for is kept, everything else answers a default. */
    private val view = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(NewsfeedContract::class.java)) { _, method, args ->
        when (method.name) {
            "createPagination" -> (args[0] as PaginationHelper.Builder).build().also { helper = it }
            "getPostContext" -> PostDisplayContext.Builder().setFeedMode().build()
            "showEmptyState", "hideEmptyState" -> { emptyStateShown = method.name == "showEmptyState"; null }
            else -> when (method.returnType) {
                // A proxy handler cannot return null for a primitive return type without a
                // NullPointerException on unboxing, so booleans answer false and ints answer 0.
                Boolean::class.javaPrimitiveType -> false
                Int::class.javaPrimitiveType -> 0
                else -> null
            }
        }
    } as NewsfeedContract

    @Before
    fun start() {
        server = ApiStandIn.start()
    }

    @After
    fun stop() = server.stop()

    private fun waitFor(condition: () -> Boolean) {
        val until = System.currentTimeMillis() + 30_000
        while (!condition() && System.currentTimeMillis() < until) {
            // Idling the main looper runs the callbacks that loading posted to it, and the sleep
            // gives other threads time between passes.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(condition())
    }

    /**
     * Posts on the wall of owner 100 and returns the new post_id, adding entries that the tests
     * expect the next newsfeed.get to include.
     */
    private fun postOnWall(text: String) = object : ApiRequest<Int>("wall.post") {
        override fun parse(response: JSONObject) = response.getJSONObject("response").getInt("post_id")
    }.param("owner_id", 100).param("message", text).executeSync()

    @Test
    fun feedLoadsPagesAndReloads() {
        // 5 seeded posts and 20 more: a first page of 20 posts (and the feedback poll), then 5.
        repeat(20) { postOnWall("post $it") }
        val presenter = NewsfeedPresenter(view)
        presenter.restoreState(Bundle())
        val pagination = helper!!
        pagination.reload()
        waitFor { presenter.getEntries().isNotEmpty() }
        assertTrue(presenter.getEntries()[0] is FeedbackPoll)
        assertEquals(20, presenter.getEntries().count { it is Post })
        assertEquals("20", pagination.getNextFrom())
        assertTrue(pagination.hasMore())
        assertTrue(presenter.getDataSet().size() >= presenter.getEntries().size)

        pagination.loadNext()
        waitFor { presenter.getEntries().count { it is Post } == 25 }
        // The 5 seeded posts plus the 20 posted make 25, so nothing is left after the second page.
        assertFalse(pagination.hasMore())
        val ids = presenter.getEntries().filterIsInstance<Post>().map { it.getOwnerId() to it.getPostId() }
        // The two pages must not repeat a post, keyed by owner and post id.
        assertEquals(ids.distinct(), ids)

        // A reload starts again from the first page and replaces the entries rather than adding.
        pagination.reload()
        // Waiting for isLoading to be false as well makes sure the count of 20 is read after the
        // reload has finished.
        waitFor { !pagination.isLoading() && presenter.getEntries().count { it is Post } == 20 }
        assertTrue(pagination.hasMore())
        presenter.onDestroy()
    }

    @Test
    fun aFreshPageMergedWithAnUnseenPostLeavesNoEmptyState() {
        fun page(vararg ids: Int) = NewsfeedGet.Response(null).apply { ids.forEach { add(Post.parse(JSONObject("""{"owner_id": 1, "id": $it, "date": 1, "text": "post $it"}"""))) } }
        val presenter = NewsfeedPresenter(view)
        presenter.restoreState(Bundle())
        presenter.showNewsfeed(page(1, 2))
        // The delegate edits the presenter's own entries list in place.
        val delegate = SeamlessNewsfeedLoadingDelegate(view, presenter, NewsfeedInactiveTimeTracker(), presenter.getEntries() as MutableList<NewsEntry>)
        // the shown page is the cached one: the next fresh page is merged below the first visible post
        SeamlessNewsfeedLoadingDelegate::class.java.getDeclaredField("cachedLoaded").apply { isAccessible = true }.setBoolean(delegate, true)
        // Post 1 is in both pages and post 3 is new: post 3 must be merged in, and the empty state
        // must not have been shown.
        delegate.dispatchResponse(0, page(1, 3))
        assertTrue(presenter.getEntries().any { it is Post && it.getPostId() == 3 })
        assertFalse(emptyStateShown)
        presenter.onDestroy()
    }

    @Test
    fun hiddenEntryTurnsIntoItsRowAndARemovedOneLeaves() {
        val presenter = NewsfeedPresenter(view)
        presenter.restoreState(Bundle())
        helper!!.reload()
        waitFor { presenter.getEntries().any { it is Post } }
        val post = presenter.getEntries().first { it is Post }
        val rows = presenter.getDataSet().items.count { it.entry == post }
        // A post shows as several rows before it is hidden.
        assertTrue(rows > 1)

        // Hidden from the feed: once the server agrees, the entry's rows become its one hidden row.
        PostsController.ignore(RuntimeEnvironment.getApplication(), post, presenter.getRef())
        // Waits for the hide to go through, after which the post has exactly one row.
        waitFor { presenter.getDataSet().items.count { it.entry == post } == 1 }
        assertTrue(post.isHidden())

        // Firing event 100 with the post must drop it from the entries and remove every row whose
        // entry or root entry is that post.
        NewsfeedController.eventBus().fire(100, post)
        assertFalse(presenter.getEntries().contains(post))
        assertEquals(0, presenter.getDataSet().items.count { it.entry == post || it.rootEntry == post })
        presenter.onDestroy()
    }
}
