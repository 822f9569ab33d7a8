package com.vk.newsfeed.posting

import android.content.ComponentName
import android.os.Binder
import android.os.Looper
import android.view.View
import android.widget.EditText
import com.vk.api.ApiStandIn
import com.vk.dto.newsfeed.entries.Post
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The composer, opened from the app's start: a post written there goes to the wall and shows in the feed. */
@RunWith(RobolectricTestRunner::class)
class PostingFragmentTest {
    private lateinit var server: StubServer

    @Before
    fun start() {
        server = ApiStandIn.start()
    }

    @After
    fun stop() = server.stop()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun waitFor(condition: () -> Boolean) {
        val until = System.currentTimeMillis() + 30_000
        while (!condition() && System.currentTimeMillis() < until) {
            idle()
            Thread.sleep(20)
        }
    }

    private fun feedTexts() = NewsfeedGet("0", 20, 0, null, false, null, null).executeSync().filterIsInstance<Post>().map { it.text }

    @Test
    fun writeAPostAndSeeItInTheFeed() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, "com.vk.im.engine.synchelper.ImEngineSyncService"), Binder())
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        PostingFragmentBuilder.create().navigate(activity)
        idle()
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.fragment_wrapper) as PostingFragment
        val root = fragment.requireView()
        val send = root.findViewById<View>(R.id.close_sharing_choose)
        val before = feedTexts()

        // Nothing written: the send button is off, and a tap on it sends nothing.
        assertFalse(send.isEnabled)
        send.performClick()
        idle()
        assertEquals(before, feedTexts())

        root.findViewById<EditText>(R.id.text).setText("Hello from the composer")
        // Taps closer than 400 ms apart are taken for a double tap and dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(send.isEnabled)
        send.performClick()
        waitFor { activity.supportFragmentManager.findFragmentById(R.id.fragment_wrapper) !is PostingFragment }
        assertFalse(activity.supportFragmentManager.findFragmentById(R.id.fragment_wrapper) is PostingFragment)
        assertEquals("Hello from the composer", feedTexts().first())
    }
}
