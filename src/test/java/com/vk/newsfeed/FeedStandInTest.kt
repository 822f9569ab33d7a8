/*
 * Runs the feed's requests and presenters against a stub server that is started fresh for each
 * test, without launching any activity. Each test reads the feed through `NewsfeedGet`, changes
 * the server's state with a request or a presenter, and then reads the feed again to see the
 * change. Presenters finish their work on other threads and on the main looper, so `waitFor` pumps
 * the Robolectric main looper until a condition holds. The seeded feed begins with a feedback poll
 * followed by posts 5 down to 1, and the tests rely on that order.
 */
package com.vk.newsfeed

import android.os.Bundle
import android.os.Looper
import com.vk.api.ApiStandIn
import com.vk.dto.newsfeed.entries.FeedbackPoll
import com.vk.dto.newsfeed.entries.Post
import com.vk.navigation.NavigatorKeys
import com.vk.newsfeed.holders.IgnoredItemHolder
import com.vk.newsfeed.feedback.NewsfeedFeedbackPollPresenter
import com.vk.newsfeed.feedback.NewsfeedFeedbackPollView
import com.vk.newsfeed.posting.PostingInteractor
import com.vk.newsfeed.posting.PostingPresenter
import com.vk.newsfeed.posting.PostingFragmentView
import com.vtosters.lite.api.newsfeed.NewsfeedGet
import com.vtosters.lite.api.newsfeed.NewsfeedIgnoreItem
import com.vtosters.lite.R
import com.vtosters.lite.api.wall.WallLike
import com.vtosters.lite.ui.posts.PostDisplayItem
import com.vtosters.stubs.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The feed's requests and presenters against the server's stand-in. */
@RunWith(RobolectricTestRunner::class)
class FeedStandInTest {
    /**
     * Assigned in `start` and stopped in `stop`, so every test begins from the seeded state and no
     * change leaks into the next test.
     */
    private lateinit var server: StubServer

    @Before
    fun start() {
        server = ApiStandIn.start()
    }

    @After
    fun stop() = server.stop()

    /**
     * Fetches one page synchronously. A from of "0" asks for the first page, and later pages pass
     * the next-from of the previous result. The remaining arguments are fixed for every call.
     */
    private fun page(from: String, count: Int) = NewsfeedGet(from, count, 0, null, false, null, null).executeSync()

    /**
     * Polls `condition` for up to 30 seconds. Each round runs the main looper's pending tasks and
     * then sleeps 20 ms so work on other threads can finish. On timeout it returns without
     * failing, so each caller checks again with an assertion or with a step that would fail.
     */
    private fun waitFor(condition: () -> Boolean) {
        val until = System.currentTimeMillis() + 30_000
        while (!condition() && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun feedLoadsAndPages() {
        // A count of 3 returns the poll and three posts (5, 4, 3), so the poll does not use up a
        // place in the page. The second page then holds posts 2 and 1 and no next-from, which
        // marks the end of the feed.
        val first = page("0", 3)
        assertTrue(first[0] is FeedbackPoll)
        assertEquals(listOf(5, 4, 3), first.filterIsInstance<Post>().map { it.postId })
        val second = page(first.getNext()!!, 3)
        assertEquals(listOf(2, 1), second.map { (it as Post).postId })
        assertNull(second.getNext())
    }

    @Test
    fun likeChangesTheCount() {
        // Liking post 5 of owner 101 returns the new count, 1. The feed then shows both that count
        // and the liked flag, and unliking returns the count to 0.
        assertEquals(1, WallLike(true, 101, 5, false, 0, null, "feed").executeSync().likes)
        val liked = page("0", 1).filterIsInstance<Post>().single()
        assertEquals(1, liked.likesCount)
        assertTrue(liked.isLiked)
        assertEquals(0, WallLike(false, 101, 5, false, 0, null, "feed").executeSync().likes)
    }

    /** A hidden entry turns into a "hidden" row here and leaves the feed on the server. */
    @Test
    fun hiddenItemLeavesTheFeed() {
        // `setIgnored` only marks the local object, which is enough for `isHidden`. The server
        // drops the post only after `NewsfeedIgnoreItem`, and the first page then starts at post
        // 4.
        val post = page("0", 1).filterIsInstance<Post>().single()
        post.setIgnored(true)
        assertTrue(post.isHidden())
        assertTrue(NewsfeedIgnoreItem(post, "feed").executeSync())
        assertEquals(listOf(4, 3), page("0", 2).filterIsInstance<Post>().map { it.postId })
    }

    /** The "hidden" row: restore brings the post back; "hide always" drops all its owner's posts. */
    @Test
    fun hiddenRowRestoresOrBansTheSource() {
        val post = page("0", 1).filterIsInstance<Post>().single()
        // The server is told first, and the local flag is set afterwards so the holder binds the
        // row as a hidden one. View type 94 is the hidden row's type, as the builder test asserts,
        // and the row's text names the post's author.
        assertTrue(NewsfeedIgnoreItem(post, "feed").executeSync())
        post.setIgnored(true)
        val holder = IgnoredItemHolder(android.widget.FrameLayout(RuntimeEnvironment.getApplication()))
        holder.bind(PostDisplayItem(post, 94))
        val text = holder.itemView.findViewById<android.widget.TextView>(R.id.news_ignored_text).text
        assertTrue(text.toString(), text.contains("Maria Sokolova"))
        // The main looper's clock is moved on by a second before each click, so each click comes a
        // second after the previous events on that clock.
        val clock = shadowOf(Looper.getMainLooper())
        clock.idleFor(java.time.Duration.ofSeconds(1))
        holder.itemView.findViewById<android.view.View>(R.id.news_ignored_restore).performClick()
        // Restore brings post 5 back, so the first two posts are again 5 and 4.
        waitFor { !post.isHidden() }
        assertEquals(listOf(5, 4), page("0", 2).filterIsInstance<Post>().map { it.postId })
        clock.idleFor(java.time.Duration.ofSeconds(1))
        holder.itemView.findViewById<android.view.View>(R.id.news_ignored_hide_always).performClick()
        // Each round fetches five entries and waits until none of them is a post of owner 101.
        // Afterwards only 4, 3 and 1 remain, which shows that posts 5 and 2 both belonged to that
        // owner.
        waitFor { page("0", 5).none { it is Post && it.ownerId == 101 } }
        assertEquals(listOf(4, 3, 1), page("0", 5).filterIsInstance<Post>().map { it.postId })
    }

    @Test
    fun writtenPostShowsInTheFeed() {
        // Set only by the view's `finish`, which marks the end of publishing. In the view below,
        // `bindLifecycle` hands the observable back unchanged so the presenter's chain runs
        // without a lifecycle, and every other callback does nothing.
        var finished = false
        val view = object : PostingFragmentView {
            override fun <T> bindLifecycle(observable: io.reactivex.Observable<T>) = observable
            override fun addDisposable(disposable: io.reactivex.disposables.Disposable) {}
            override fun getContext(): android.content.Context? = null
            override fun finish() { finished = true }
            override fun finishWithResult(resultCode: Int, res: android.content.Intent?) {}
            override fun showMessage(message: String?) {}
            override fun setResultCode(resultCode: Int) {}
            override fun hideKeyboard() {}
            override fun showErrorRes(message: Int) {}
            override fun showProgress() {}
            override fun isProgressShown() = false
            override fun hideProgress() {}
            override fun runDelayed(action: Function0<Unit>?, delay: Long) {}
            override fun showApiError(error: com.vk.api.sdk.exceptions.VKApiExecutionException?) {}
            override fun showExitNewPostDialog() {}
            override fun showExitEditPostDialog() {}
            override fun showPublishWithoutChangesDialog() {}
        }
        // The interactor is obtained through `getInstance` and released once the post is done.
        val interactor = PostingInteractor.getInstance()
        val presenter = PostingPresenter(view, interactor)
        // `onCreate` gets null arguments, so the presenter starts a new post rather than an edit.
        // `publish` ends with the view's `finish` once the post is sent.
        presenter.onCreate(null)
        presenter.setMessage("Fresh news")
        presenter.publish()
        waitFor { finished }
        PostingInteractor.release()
        assertEquals("Fresh news", page("0", 1).filterIsInstance<Post>().single().text)
    }

    @Test
    fun answeredPollLeavesTheFeed() {
        // The poll reaches the presenter the way a screen would receive it, as a parcelable under
        // `NavigatorKeys.PAYLOAD` in the creation bundle. Answering the first question's first
        // answer is enough for the server to drop the poll, so the feed's first entry becomes a
        // post.
        val poll = page("0", 1)[0] as FeedbackPoll
        val presenter = NewsfeedFeedbackPollPresenter(object : NewsfeedFeedbackPollView {
            override fun setTitle(title: CharSequence?) {}
            override fun setProgress(current: Int, total: Int) {}
            override fun showQuestion(question: FeedbackPoll.Question) {}
            override fun setCompletion(gratitude: FeedbackPoll.Gratitude) {}
            override fun showCompletion() {}
            override fun onPollMissing() {}
        })
        presenter.onCreate(Bundle().apply { putParcelable(NavigatorKeys.PAYLOAD, poll) })
        presenter.onAnswer(poll.content().questions()[0].answers[0])
        waitFor { page("0", 1)[0] is Post }
        assertTrue(page("0", 1)[0] is Post)
    }
}
