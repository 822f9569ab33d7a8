/*
 * Drives the real MainActivity under Robolectric against a stub server, opening the composer and
 * checking what reaches the server's post list and the feed. Each test starts the server in start,
 * right after ApiStandIn.openClickLock. stop shuts the server down, deletes the saved draft and
 * releases the PostingInteractor singleton, so no text or attachment carries into the next test.
 * openComposer selects the feed tab, waits for the "What's new?" row, clicks it and waits for
 * PostingFragment; views are found through all and text, which walk the whole tree for a shown
 * TextView. Waits idle the main looper, and idleFor moves the clock past the 400 ms double-tap
 * lock before a tap that must count.
 */
package com.vk.newsfeed.posting

import com.vk.api.ApiStandIn.idleUntil
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.vk.api.ApiStandIn
import com.vk.dto.newsfeed.entries.Post
import com.vk.newsfeed.posting.attachments.AttachGoodFragment
import com.vkontakte.android.MainActivity
import com.vtosters.lite.R
import com.vtosters.lite.api.newsfeed.NewsfeedGet
import com.vtosters.stubs.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The composer, opened from the app's start: a post written there goes to the wall and shows in the feed. */
@RunWith(RobolectricTestRunner::class)
class PostingFragmentTest {
    /**
     * A fresh stub server per test; tests read its state.posts to see exactly what the composer
     * sent.
     */
    private lateinit var server: StubServer

    @Before
    fun start() {
        ApiStandIn.openClickLock()
        server = ApiStandIn.start()
    }

    @After
    fun stop() {
        server.stop()
        // The draft is deleted through the live instance before the singleton is dropped, so the
        // next getInstance starts with no draft; leftPostComesBackAsADraft leaves one behind on
        // purpose.
        PostingInteractor.getInstance().deleteDraft()
        PostingInteractor.release()
    }

    /** The composer, from the feed tab's "What's new?" row. */
    private fun openComposer(activity: MainActivity): PostingFragment {
        // The tab is chosen by its index in MainActivity.TABS, the first entry whose title is the
        // feed string; indexOfFirst gives -1 if no tab has it.
        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId =
            MainActivity.TABS.indexOfFirst { it.title == R.string.feed_tab }
        val whatsNew = activity.getString(R.string.posting_item_whats_new)
        // The row appears only once the feed has loaded, so the loop waits for a shown TextView
        // with exactly that text inside the fragment container.
        idleUntil { activity.findViewById<View>(R.id.fragment_wrapper).text(whatsNew) != null }
        // Taps closer than 400 ms apart are taken for a double tap and dropped: the row's, and the composer's next.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        (activity.findViewById<View>(R.id.fragment_wrapper).text(whatsNew)!!.parent as View).performClick()
        idleUntil { activity.supportFragmentManager.findFragmentById(R.id.fragment_wrapper) is PostingFragment }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        return activity.supportFragmentManager.findFragmentById(R.id.fragment_wrapper) as PostingFragment
    }

    private fun launch(): MainActivity {
        // Binds the sync service before the activity is built; setup() then takes the activity
        // through create, start, resume and visible.
        ApiStandIn.bindSyncService()
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /**
     * Runs only the tasks already due and does not advance the clock, so on its own it never gets
     * past the tap lock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Reads the feed straight from the stub server with a synchronous NewsfeedGet, keeps only Post
     * entries and maps them to their texts in the order returned; the tests take first() as the
     * newest post.
     */
    private fun feedTexts() = NewsfeedGet("0", 20, 0, null, false, null, null).executeSync().filterIsInstance<Post>().map { it.text }

    @Test
    fun writeAPostAndSeeItInTheFeed() {
        val activity = launch()
        val root = openComposer(activity).requireView()
        // The send button is the view with id close_sharing_choose.
        val send = root.findViewById<View>(R.id.close_sharing_choose)
        // The feed is read before anything is sent, so the blocked tap can be shown to change
        // nothing.
        val before = feedTexts()

        // Nothing written: the send button is off, and a tap on it sends nothing.
        assertFalse(send.isEnabled)
        send.performClick()
        idle()
        // Comparing the whole list proves that no post was added.
        assertEquals(before, feedTexts())

        root.findViewById<EditText>(R.id.text).setText("Hello from the composer")
        // Taps closer than 400 ms apart are taken for a double tap and dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Typed text alone is enough to enable send.
        assertTrue(send.isEnabled)
        send.performClick()
        // The composer closing is the sign that the post went out; the loop waits for it.
        idleUntil { activity.supportFragmentManager.findFragmentById(R.id.fragment_wrapper) !is PostingFragment }
        assertFalse(activity.supportFragmentManager.findFragmentById(R.id.fragment_wrapper) is PostingFragment)
        // The post just written must head the feed.
        assertEquals("Hello from the composer", feedTexts().first())
    }

    /** The "more" button has a place of its own; its goods item (while the goods button's toggle is off) opens the goods screen; the good picked there is attached, shown and posted. */
    @Test
    @Config(qualifiers = "w400dp-h1600dp")
    fun aPickedGoodIsAttachedAndPosted() {
        val activity = launch()
        val panel = openComposer(activity).requireView()
        // The panel's buttons (the "more" one among them) each have a place of their own, once the server's backgrounds
        // have shown the poster button and the others have slid aside for it (by the clock).
        val poster = panel.findViewById<View>(R.id.poster)
        // Each pass moves the clock 50 ms so the slide animations run; the loop ends once the
        // poster button is shown and its scaleX has grown to exactly 1f.
        idleUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); poster.isShown && poster.scaleX == 1f }
        // Only visible buttons are compared, so hidden ones may overlap freely.
        val shown = listOf(R.id.header, R.id.picture, R.id.music, R.id.poster, R.id.mention, R.id.settings).map { panel.findViewById<View>(it) }.filter { it.isShown }
        // The view with id music is the "more" button that is tapped next, so it must be among the
        // shown ones.
        assertTrue(shown.any { it.id == R.id.music })
        // A button's on-screen span is its layout bounds shifted by translationX; sorted by left
        // edge, each span must end at or before the next begins. For example, 0–48 then 48–96
        // passes, while 0–50 then 48–96 fails with both pairs in the message.
        shown.map { (it.left + it.translationX).toInt() to (it.right + it.translationX).toInt() }.sortedBy { it.first }.zipWithNext().forEach { (a, b) -> assertTrue("$a $b", a.second <= b.first) }
        panel.findViewById<View>(R.id.music).performClick()
        idle()
        // The more menu is a popup window; its goods item is found by its string in the latest
        // popup's content and tapped.
        shadowOf(activity.application).latestPopupWindow.contentView.text(activity.getString(R.string.list_goods_market_attach))!!.performClick()
        idle()
        val root = activity.findViewById<View>(R.id.fragment_wrapper)
        // This is checked right after idle, with no wait, so the goods screen must already be
        // open.
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fragment_wrapper) is AttachGoodFragment)
        // The goods list comes from the stub server, so the loop waits until the item is on
        // screen.
        idleUntil { root.text("Vinyl record") != null }
        (root.text("Vinyl record")!!.parent as View).performClick()
        idleUntil { activity.supportFragmentManager.findFragmentById(R.id.fragment_wrapper) is PostingFragment }

        val composer = (activity.supportFragmentManager.findFragmentById(R.id.fragment_wrapper) as PostingFragment).requireView()
        assertTrue(composer.findViewById<View>(R.id.posting_attachments).text("Vinyl record") != null)
        composer.findViewById<EditText>(R.id.text).setText("For sale")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        composer.findViewById<View>(R.id.close_sharing_choose).performClick()
        idleUntil { activity.supportFragmentManager.findFragmentById(R.id.fragment_wrapper) !is PostingFragment }
        // last() is the newest post the server received, kept as JSON with its text and
        // attachments.
        val post = server.state.posts.last()
        assertEquals("For sale", post.get("text").asString)
        // The good is sent as the first attachment, under market, with its title.
        assertEquals("Vinyl record", post.getAsJsonArray("attachments")[0].asJsonObject.getAsJsonObject("market").get("title").asString)
    }

    /** The poster's backgrounds come from the server; the one picked goes with the post. */
    @Test
    fun aPostWithAPosterReachesTheFeed() {
        val activity = launch()
        val root = openComposer(activity).requireView()
        val strip = root.findViewById<RecyclerView>(R.id.poster_preview_recycler_view)
        // The poster button stays hidden until the backgrounds arrive, so the loop waits for it.
        idleUntil { root.findViewById<View>(R.id.poster).isShown }
        root.findViewById<EditText>(R.id.text).setText("Red day")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        root.findViewById<View>(R.id.poster).performClick()
        // The loop waits both for four backgrounds and for a bound holder at position 2, because
        // findViewHolderForAdapterPosition returns null for positions that are not laid out.
        idleUntil { strip.adapter!!.itemCount == 4 && strip.findViewHolderForAdapterPosition(2) != null }
        assertEquals(4, strip.adapter!!.itemCount)
        strip.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        root.findViewById<View>(R.id.close_sharing_choose).performClick()
        idleUntil { activity.supportFragmentManager.findFragmentById(R.id.fragment_wrapper) !is PostingFragment }
        // The picked background's id goes in the post's poster object; for position 2 the test
        // expects 12.
        assertEquals(12, server.state.posts.last().getAsJsonObject("poster").get("id").asInt)
        assertEquals("Red day", feedTexts().first())
    }

    /**
     * Depth-first, parent before children, with the view itself included; a view that isn't a
     * group yields only itself.
     */
    private fun View.all(): List<View> = if (this is ViewGroup) listOf(this) + (0 until childCount).flatMap { getChildAt(it).all() } else listOf(this)

    /**
     * Returns the first shown TextView whose whole text equals the string, or null. Button and
     * EditText are TextViews too, so they can match. Hidden views never match, so a wait on this
     * ends only once the text is on screen.
     */
    private fun View.text(text: String) = all().firstOrNull { it is TextView && it.isShown && it.text.toString() == text }

    /** Leaving a written post asks first and keeps it as a draft, which the next composer brings back. */
    @Test
    fun leftPostComesBackAsADraft() {
        val activity = launch()
        val root = openComposer(activity).requireView()
        root.findViewById<EditText>(R.id.text).setText("Half a thought")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Closing with text in the field asks first, in an AlertDialog.
        root.findViewById<View>(R.id.posting_close_button).performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        // The positive button leaves the composer and keeps the text as a draft.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertFalse(activity.supportFragmentManager.findFragmentById(R.id.fragment_wrapper) is PostingFragment)

        // The same activity opens a new composer, which must load the saved draft into the text
        // field.
        val again = openComposer(activity).requireView()
        assertEquals("Half a thought", again.findViewById<EditText>(R.id.text).text.toString())
    }
}
