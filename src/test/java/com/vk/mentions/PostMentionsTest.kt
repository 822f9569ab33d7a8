/*
 * Runs the post composer inside MainActivity against the server that ApiStandIn starts, covering
 * mention search, posting, and retry after a network loss. composer builds the activity and
 * navigates to PostingFragment, and typeHiMar enters text the way the mention watcher expects. The
 * first test picks the suggested person, closes the composer and reads the feed back to find the
 * mention stored as markup. The second stops the server so the search fails and waits for the
 * sheet's controller to flag the error. It then restarts the server and sends a connectivity
 * broadcast, after which the list must fill.
 */
package com.vk.mentions

import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.vk.api.ApiStandIn
import com.vk.dto.newsfeed.entries.Post
import com.vk.newsfeed.posting.PostingFragment
import com.vk.newsfeed.posting.PostingFragmentBuilder
import com.vk.newsfeed.posting.PostingInteractor
import com.vkontakte.android.MainActivity
import com.vtosters.lite.R
import com.vtosters.lite.api.newsfeed.NewsfeedGet
import com.vtosters.stubs.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Mentions in the post composer, opened from the app's start: "@" and a name list people, a pick is posted as markup. */
@RunWith(RobolectricTestRunner::class)
class PostMentionsTest {
    private lateinit var server: StubServer

    @Before
    fun start() {
        // Called before the server starts, in every test here.
        ApiStandIn.openClickLock()
        server = ApiStandIn.start()
    }

    @After
    fun stop() {
        server.stop()
        // Deleting the draft and releasing the interactor keep one test's text out of the next
        // test's composer.
        PostingInteractor.getInstance().deleteDraft()
        PostingInteractor.release()
    }

    /** MainActivity with the post composer opened. */
    private fun composer(): MainActivity {
        // Must run before the activity is built.
        ApiStandIn.bindSyncService()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        PostingFragmentBuilder.create().navigate(activity)
        // Idling lets the navigation commit, so the fragment and its view exist when the tests
        // look them up.
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    /** Types "Hi @ma", then "r" as a key would, at the end. */
    private fun typeHiMar(text: EditText) {
        // The whole text is set first, then one character is appended at the cursor, so the last
        // change is a single typed letter after the @.
        text.setText("Hi @ma")
        text.setSelection(text.length())
        text.text.append("r")
    }

    @Test
    fun anAtAndANameInThePostListPeopleAndThePickIsPostedAsMarkup() {
        val activity = composer()
        val root = (activity.supportFragmentManager.findFragmentById(R.id.fragment_wrapper) as PostingFragment).requireView()
        val text = root.findViewById<EditText>(R.id.text)
        typeHiMar(text)
        val list = root.findViewById<RecyclerView>(R.id.mentions_list)
        // Suggestions arrive from the server asynchronously.
        ApiStandIn.idleUntil { (list.adapter?.itemCount ?: 0) > 0 }
        @Suppress("UNCHECKED_CAST")
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        val holder = adapter.onCreateViewHolder(list, 0).also { adapter.onBindViewHolder(it, 0) }
        holder.itemView.performClick()
        // The pick replaces "@mar" with the name and a space.
        assertEquals("Hi Maria ", text.text.toString())

        // Lets main-thread work scheduled within the next second run before the close button is
        // pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        root.findViewById<android.view.View>(R.id.close_sharing_choose).performClick()
        // The fragment leaves the wrapper once the post is sent.
        ApiStandIn.idleUntil { activity.supportFragmentManager.findFragmentById(R.id.fragment_wrapper) !is PostingFragment }
        // The feed is read from the same server, and the first Post in it is the one just made.
        val posted = NewsfeedGet("0", 20, 0, null, false, null, null).executeSync().filterIsInstance<Post>().first().text
        // Trimmed because the composer text ends with a space after the name.
        assertEquals("Hi [id101|Maria]", posted.trim())
    }

    @Test
    fun aMentionSearchThatFailedIsAskedAgainWhenTheNetworkReturns() {
        val activity = composer()
        val root = (activity.supportFragmentManager.findFragmentById(R.id.fragment_wrapper) as PostingFragment).requireView()
        val text = root.findViewById<EditText>(R.id.text)
        // With the server down before typing, the mention search fails.
        server.stop()
        typeHiMar(text)
        val list = root.findViewById<RecyclerView>(R.id.mentions_list)
        // the sheet's controller (the list's callback) marks the failed search for a retry
        val controller = list.adapter!!.let { it.javaClass.getDeclaredField("callback").apply { isAccessible = true }.get(it) }
        val failed = controller.javaClass.getDeclaredField("hasError").apply { isAccessible = true }
        ApiStandIn.idleUntil { failed.getBoolean(controller) }
        server = ApiStandIn.start()
        // The connectivity broadcast is what triggers the search again once the server is back.
        activity.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        ApiStandIn.idleUntil { (list.adapter?.itemCount ?: 0) > 0 }
        assertTrue((list.adapter?.itemCount ?: 0) > 0)
    }
}
