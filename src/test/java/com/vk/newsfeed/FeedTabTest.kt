/*
 * Drives the whole app: Robolectric builds `MainActivity`, the bottom navigation switches to the
 * feed tab, and every request goes to a stub server started for the app. `openFeed` finds the
 * `NewsfeedFragment`'s `RecyclerView` and its adapter and stores the adapter for `shownPosts`, so
 * it must run before that helper is used. Tests act through clicks, touch events, popup menus and
 * pulls, then compare what the tab shows with the server's own answer from `feed` or with
 * `server.state`. `idleUntil` from `ApiStandIn` waits for asynchronous loads and binding, and
 * `postOnWall` adds posts to the server before or after the feed opens.
 */
package com.vk.newsfeed

import android.net.Uri
import android.os.SystemClock
import android.text.Spanned
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.vk.api.ApiStandIn
import com.vk.api.ApiStandIn.idleUntil
import com.vk.api.base.ApiRequest
import com.vk.newsfeed.adapters.PostDisplayItemsAdapter
import org.json.JSONObject
import com.vk.dto.newsfeed.entries.Post
import com.vk.newsfeed.holders.BaseNewsEntryHolder
import com.vk.newsfeed.holders.FooterHolder
import com.vk.newsfeed.holders.HeaderHolder
import com.vk.newsfeed.holders.IgnoredItemHolder
import com.vk.newsfeed.holders.TextHolder
import com.vk.newsfeed.holders.attachments.PollHolder
import com.vtosters.lite.LinkSpan
import com.vk.search.fragment.DiscoverSearchFragment
import com.vkontakte.android.MainActivity
import com.vtosters.lite.R
import com.vtosters.lite.api.newsfeed.NewsfeedGet
import com.vtosters.stubs.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The feed tab, from the app's start against the server's stand-in: it pages, likes and hides. */
@RunWith(RobolectricTestRunner::class)
class FeedTabTest {
    private lateinit var server: StubServer

    @Before
    fun start() {
        ApiStandIn.openClickLock()
        server = ApiStandIn.startForApp()
    }

    @After
    fun stop() = server.stop()

    /**
     * Set by `openFeed` through reflection, because `getAdapter` is not accessible from here.
     */
    private lateinit var adapter: PostDisplayItemsAdapter

    /**
     * `setup` takes the activity through creation, start and resume. The feed tab is chosen by
     * setting its index in `TABS` as the selected item id. The method returns only once a header
     * row is attached, which means the first page has arrived and been bound.
     */
    private fun openFeed(): RecyclerView {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId =
            MainActivity.TABS.indexOfFirst { it.title == R.string.feed_tab }
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.fragment_wrapper) as NewsfeedFragment
        adapter = EntriesListFragment::class.java.getDeclaredMethod("getAdapter").apply { isAccessible = true }.invoke(fragment) as PostDisplayItemsAdapter
        val list = findList(fragment.requireView())!!
        idleUntil { holders(list).any { it is HeaderHolder } }
        return list
    }

    /**
     * Searches depth first and returns the first `RecyclerView` in the view tree, or null if there
     * is none.
     */
    private fun findList(view: View): RecyclerView? = view as? RecyclerView
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).asSequence().mapNotNull { findList(group.getChildAt(it)) }.firstOrNull() }

    /**
     * Lists only the rows attached on screen, not every item in the adapter. This is why several
     * tests scroll until the row they need appears.
     */
    private fun holders(list: RecyclerView): List<RecyclerView.ViewHolder> =
        (0 until list.childCount).map { list.getChildViewHolder(list.getChildAt(it)) }

    /** The posts the tab shows, in order. */
    private fun shownPosts(): List<Post> = adapter.items.map { it.rootEntry }.distinct().filterIsInstance<Post>()

    /**
     * Gives the server's own view of the first 50 entries, keeping posts only. Tests compare the
     * tab's content against this list.
     */
    private fun feed() = NewsfeedGet("0", 50, 0, null, false, null, null).executeSync().filterIsInstance<Post>()

    /**
     * Posts to the wall of owner 100 through a plain `wall.post` request and returns the new
     * post's id. With no attachments it sends an empty attachments parameter.
     */
    private fun postOnWall(text: String, attachments: String = "") = object : ApiRequest<Int>("wall.post") {
        override fun parse(response: JSONObject) = response.getJSONObject("response").getInt("post_id")
    }.param("owner_id", 100).param("message", text).param("attachments", attachments).executeSync()

    @Test
    fun feedLoadsItsPostsAndPagesOnScroll() {
        // 5 seeded posts and 20 more: a first page of 20, the rest when the list is scrolled to its end.
        repeat(20) { postOnWall("post $it") }
        val list = openFeed()
        idleUntil { shownPosts().size == 20 }
        assertEquals(feed().take(20).map { it.postId }, shownPosts().map { it.postId })
        // Each round scrolls to the last item, which triggers the next page. The round repeats
        // because a scroll may happen before the list is laid out or before the page has arrived.
        // 20 seeded plus added posts on the first page and 5 more after scrolling give 25.
        idleUntil {
            list.scrollToPosition(list.adapter!!.itemCount - 1)
            shownPosts().size == 25
        }
        assertEquals(feed().map { it.postId }, shownPosts().map { it.postId })
    }

    @Test
    fun likeAPostFromTheTab() {
        val list = openFeed()
        // Scrolls down 100 px per round until a footer is on screen, since the first screen may
        // show only the header and text of the first post.
        idleUntil {
            list.scrollBy(0, 100)
            holders(list).any { it is FooterHolder }
        }
        val footer = holders(list).filterIsInstance<FooterHolder>().first()
        val post = footer.entry as Post
        // Reads the post's like count from the server, or null if the post is not in the feed. The
        // thrown error lists the feed's keys to show what was there instead.
        fun likes() = feed().firstOrNull { it.postId == post.postId && it.ownerId == post.ownerId }?.likesCount
        val before = likes() ?: throw AssertionError("post ${post.ownerId}_${post.postId} not in ${feed().map { "${it.ownerId}_${it.postId}" }}")
        val likeView = footer.itemView.findViewById<TextView>(R.id.post_footer_like)
        likeView.performClick()
        idleUntil { likes() == before + 1 }
        assertTrue(likeView.isSelected)
        // After the click the server's count rises by one, the like view is selected, and its text
        // is the new count formatted with `post_footer_likes`.
        assertEquals(list.context.getString(R.string.post_footer_likes, before + 1), likeView.text.toString())
    }

    /** Hides the post of [header] from its menu, till the list shows its hidden row. */
    private fun hide(list: RecyclerView, header: HeaderHolder) {
        val post = header.entry as Post
        header.itemView.findViewById<View>(R.id.post_header_options).performClick()
        // Robolectric never lays out the popup's list, so it is measured at 600 px wide and laid
        // out by hand to create its rows. The hide item is the row whose text, on the view itself
        // or on its `text1` child, equals `news_menu_hide`.
        val menu = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as RecyclerView
        menu.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.AT_MOST))
        menu.layout(0, 0, 600, menu.measuredHeight)
        val hide = holders(menu).map { it.itemView }.single { (it as? TextView ?: it.findViewById(android.R.id.text1))?.text == list.context.getString(R.string.news_menu_hide) }
        hide.performClick()
        // Waits for a hidden row bound to this same post object, compared by identity, not for any
        // hidden row.
        idleUntil { holders(list).any { it is IgnoredItemHolder && (it as BaseNewsEntryHolder<*>).entry === post } }
    }

    @Test
    fun hideAnItemFromItsMenu() {
        val list = openFeed()
        val header = holders(list).first { it is HeaderHolder && it.entry is Post } as HeaderHolder
        val post = header.entry as Post
        hide(list, header)
        // Hiding through the menu also reaches the server, which no longer returns the post.
        assertFalse(feed().any { it.postId == post.postId && it.ownerId == post.ownerId })
    }

    /** A hidden post's row names its author as a link: a finger's tap on it opens the author's page. */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test
    fun aHiddenPostsRowOpensItsAuthorsPage() {
        server.state.pollAnswers.add("100:1")
        // Oleg's profile left out of the feed's answer: his post's hidden row has no owner (id 0) and opens nothing.
        val feed = (StubServer::class.java.getDeclaredField("methods").apply { isAccessible = true }.get(server) as Map<*, *>)["newsfeed.get"] as com.vtosters.stubs.Method
        server.on("newsfeed.get") { p -> feed.call(p).asJsonObject.apply { getAsJsonArray("profiles").removeAll { it.asJsonObject.get("id").asInt == 102 } } }
        val list = openFeed()
        // Three cases: a user's post, the post whose owner's profile was dropped, and a
        // community's post. A null page means the tap must start no activity.
        for ((post, page) in listOf("101_5" to "https://vk.com/id101", "102_3" to null, "-1_1" to "https://vk.com/club1")) {
            // Scrolls 100 px per round until the post's header is attached. The scroll happens
            // only when the first test fails, and the wait also ends at the bottom of the list, in
            // which case the next line's `first` fails.
            idleUntil { holders(list).any { it is HeaderHolder && (it.entry as? Post)?.getItemKey() == post } || !list.canScrollVertically(1).also { list.scrollBy(0, 100) } }
            val header = holders(list).first { it is HeaderHolder && (it.entry as? Post)?.getItemKey() == post } as HeaderHolder
            hide(list, header)
            val row = holders(list).first { it is IgnoredItemHolder && (it.entry as Post).getItemKey() == post }.itemView.findViewById<TextView>(R.id.news_ignored_text)
            // The link: the author's name, or "this source" for a community and for an entry with no owner.
            val link = (row.text as Spanned).let { it.getSpanStart(it.getSpans(0, it.length, LinkSpan::class.java).single()) }
            ApiStandIn.tapText(row, link + 1)
            // `nextStartedActivity` consumes the intent it returns, so each round sees only the
            // activity its own tap started, or null.
            assertEquals(page, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.data?.toString())
        }
    }

    @Test
    fun anEmptyFeedShowsItsPlaceholderWhichOpensTheSearch() {
        // With every post removed the feed comes back empty, so the tab shows its placeholder
        // instead of the list.
        server.state.posts.clear()
        server.state.pollAnswers.add("100:1")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId =
            MainActivity.TABS.indexOfFirst { it.title == R.string.feed_tab }
        val root = activity.findViewById<View>(R.id.fragment_wrapper)
        idleUntil { root.findViewById<TextView>(R.id.newsfeed_placeholder_title_text)?.isShown == true }
        assertEquals(activity.getString(R.string.newsfeed_empty_title), root.findViewById<TextView>(R.id.newsfeed_placeholder_title_text).text.toString())
        root.findViewById<View>(R.id.newsfeed_placeholder_find_button).performClick()
        // The placeholder's button replaces the feed in `fragment_wrapper` with the search
        // fragment.
        idleUntil { activity.supportFragmentManager.findFragmentById(R.id.fragment_wrapper) is DiscoverSearchFragment }
    }

    /** Drags [view] from near its top down by [dy] pixels and lets go, as a finger on the screen does. */
    private fun drag(view: View, dy: Float) {
        // Every event shares the down time `t`. The touch sits at the view's horizontal centre, 10
        // px below its top in window coordinates, because the events are dispatched to the root
        // view. The finger moves a quarter of `dy`, then all of it, and lifts at `dy`.
        val t = SystemClock.uptimeMillis()
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to dy / 4, MotionEvent.ACTION_MOVE to dy, MotionEvent.ACTION_UP to dy).forEach { (action, y) ->
            view.rootView.dispatchTouchEvent(MotionEvent.obtain(t, t, action, at[0] + view.width / 2f, at[1] + 10f + y, 0))
        }
    }

    @Test
    fun aPullReloadsTheFeed() {
        val list = openFeed()
        postOnWall("Fresh from the oven")
        // The post is added after the feed has loaded, so only a reload can show it.
        val swipe = list.parent as SwipeRefreshLayout
        // A pull shorter than a touch's slop is no pull.
        drag(swipe, 20f)
        assertFalse(swipe.isRefreshing)
        // A 900 px pull is long enough to set the layout refreshing.
        drag(swipe, 900f)
        assertTrue(swipe.isRefreshing)
        // The spinner tells its listener as its animation ends in a drawn frame, which Robolectric does not draw: told here as it would be.
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // The reload shows the new post first, and the tab again holds the server's first 20 posts
        // in the same order.
        idleUntil { shownPosts().firstOrNull()?.text == "Fresh from the oven" }
        assertEquals(feed().take(20).map { it.postId }, shownPosts().map { it.postId })
    }

    @Test
    fun aMentionShowsItsNameAndOpensThePage() {
        // Two mentions: one with a name, and a community mention with an empty name. Only the
        // first is turned into its name, while the second stays as raw text, as the next assertion
        // shows.
        postOnWall("[id102|Oleg] bring a ball, [club1|] too")
        server.state.pollAnswers.add("100:1")
        val list = openFeed()
        idleUntil { holders(list).any { it is TextHolder } || !list.canScrollVertically(1).also { list.scrollBy(0, 100) } }
        val text = holders(list).filterIsInstance<TextHolder>().first().itemView.findViewById<TextView>(R.id.post_text)
        assertEquals("Oleg bring a ball, [club1|] too", text.text.toString())
        // The link covers the first four characters, the displayed name.
        val span = (text.text as Spanned).getSpans(0, 4, LinkSpan::class.java).single()
        // Confirms that nothing has been started yet, and clears any earlier intent.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
        // The tap's x is the position of the third character, inside the name. Its y is 5 px above
        // the first line's baseline, so it stays within that line. A down event followed by an up
        // event 50 ms later makes a tap.
        val x = text.totalPaddingLeft + text.layout.getPrimaryHorizontal(2)
        val y = text.totalPaddingTop + text.layout.getLineBaseline(0) - 5f
        val t = SystemClock.uptimeMillis()
        text.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        text.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
        assertEquals(Uri.parse("https://vk.com/id102"), shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.data)
        assertEquals(4, (text.text as Spanned).getSpanEnd(span))
    }

    @Test
    fun aPostsPollShowsItsAnswersAndTakesAVote() {
        // The post carries the poll `poll-1_1` as its attachment.
        postOnWall("Meet?", "poll-1_1")
        server.state.pollAnswers.add("100:1")
        val list = openFeed()
        idleUntil { holders(list).any { it is PollHolder } || !list.canScrollVertically(1).also { list.scrollBy(0, 100) } }
        val poll = holders(list).filterIsInstance<PollHolder>().first().itemView
        // Collects the texts of every `TextView` in the view tree, depth first.
        fun texts(view: View = poll): List<String> = (view as? TextView)?.let { listOf(it.text.toString()) }
            ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { texts(group.getChildAt(it)) } }.orEmpty()
        // Returns the first view that `findViewsWithText` matches for the given text within the
        // poll.
        fun row(text: String): View = ArrayList<View>().also { poll.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.first()
        idleUntil { "Where shall we meet?" in texts() }
        // The list is laid out at 480 by 800 px so the poll's answer rows are measured and bound.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 800)
        assertTrue(texts().toString(), texts().containsAll(listOf("At the bridge", "In the park")))
        row("In the park").performClick()
        // Votes are kept by poll key and then by user id. Clicking the second answer records 2 for
        // user 100.
        idleUntil { server.state.pollVotes["-1_1"]?.get(100) == listOf(2) }
        assertEquals(listOf(2), server.state.pollVotes["-1_1"]?.get(100))
        // Once the vote is in, the chosen answer shows a check mark and, as the only vote, 100%.
        assertTrue(texts().toString(), "✓ In the park · 100%" in texts())
        row("At the bridge").performClick()
        // A click on the other answer after voting leaves the server's votes unchanged.
        assertEquals(mapOf(100 to listOf(2)), server.state.pollVotes["-1_1"])
    }
}
