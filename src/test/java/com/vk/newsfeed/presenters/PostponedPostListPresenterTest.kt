/*
 * Drives PostponedPostListPresenter through a Proxy view that keeps the pagination it builds, just
 * as the newsfeed presenter test does. Two posts are scheduled on wall 100 with a future
 * publish_date. The test then checks that the list loads both, that prepending a third sorts it by
 * date, and that newsfeed.get leaves the scheduled posts out.
 */
package com.vk.newsfeed.presenters

import android.os.Bundle
import com.vk.api.ApiStandIn
import com.vk.api.base.ApiRequest
import com.vk.dto.newsfeed.entries.Post
import com.vk.lists.PaginationHelper
import com.vk.navigation.NavigatorKeys
import com.vk.newsfeed.contracts.EntriesListView
import com.vtosters.lite.api.newsfeed.NewsfeedGet
import com.vtosters.lite.ui.posts.PostDisplayContext
import com.vtosters.stubs.StubServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.lang.reflect.Proxy

/** A post scheduled for later waits on the wall: the postponed list has it, the feed does not. */
@RunWith(RobolectricTestRunner::class)
class PostponedPostListPresenterTest {
    private lateinit var server: StubServer
    private var helper: PaginationHelper? = null

    private val view = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(EntriesListView::class.java)) { _, method, args ->
        when (method.name) {
            "createPagination" -> (args[0] as PaginationHelper.Builder).build().also { helper = it }
            "getPostContext" -> PostDisplayContext.Builder().setFeedMode().build()
            else -> when (method.returnType) {
                Boolean::class.javaPrimitiveType -> false
                Int::class.javaPrimitiveType -> 0
                else -> null
            }
        }
    } as EntriesListView

    @Before
    fun start() {
        server = ApiStandIn.start()
    }

    @After
    fun stop() = server.stop()

    /**
     * publish_date is in Unix seconds, which is why now is divided by 1000 below.
     */
    private fun post(text: String, publishDate: Long) = object : ApiRequest<Int>("wall.post") {
        override fun parse(response: JSONObject) = response.getJSONObject("response").getInt("post_id")
    }.param("owner_id", 100).param("message", text).param("publish_date", publishDate).executeSync()

    @Test
    fun scheduledPostsAreListedInDateOrderAndStayOutOfTheFeed() {
        // 86400 is one day in seconds, so the two posts fall one and two days ahead.
        val now = System.currentTimeMillis() / 1000
        post("in two days", now + 2 * 86400)
        post("tomorrow", now + 86400)
        val presenter = PostponedPostListPresenter(view)
        // OWNER_ID chooses whose wall's postponed posts are listed. It matches the owner_id that
        // post() uses.
        presenter.restoreState(Bundle().apply { putInt(NavigatorKeys.OWNER_ID, 100) })
        helper!!.reload()
        ApiStandIn.idleUntil { presenter.getEntries().size == 2 }
        // Compared as a set, so the order of the loaded page is not checked here.
        assertEquals(setOf("in two days", "tomorrow"), presenter.getEntries().map { (it as Post).text }.toSet())

        // One put on top of the list takes its place by date.
        val soon = Post(100, 0, (now + 3600).toInt(), "in an hour", 0, false)
        presenter.prependEntries(listOf(soon))
        assertEquals(listOf("in an hour", "tomorrow", "in two days"), presenter.getEntries().map { (it as Post).text })

        val feed = NewsfeedGet("0", 100, 0, null, false, null, null).executeSync()
        // The safe cast turns non-Post entries into null, which is not in the set, so only post
        // texts can fail the check.
        assertTrue(feed.none { (it as? Post)?.text in setOf("in two days", "tomorrow") })
        presenter.onDestroy()
    }
}
