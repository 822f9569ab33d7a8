/*
 * Runs MainActivity under Robolectric against the test server and follows a post from a mini app
 * to the feed. Opening the app puts a VkUiFragment in R.id.fragment_wrapper, and the test calls
 * that fragment's JavaScript bridge the way the page would. It then waits for a
 * PostPreviewFragment to show the message, clicks publish and reads the feed back with
 * NewsfeedGet. Every step waits on what the container holds, because fragment changes land only
 * after work queued on the main thread has run.
 */
package com.vk.newsfeed.postpreview

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.vk.api.ApiStandIn
import com.vk.api.ApiStandIn.idleUntil
import com.vk.dto.common.data.ApiApplication
import com.vk.dto.newsfeed.entries.Post
import com.vk.webapp.VkUiFragment
import com.vk.webapp.helpers.AppsHelper
import com.vkontakte.android.MainActivity
import com.vtosters.lite.R
import com.vtosters.lite.api.newsfeed.NewsfeedGet
import com.vtosters.stubs.StubServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A mini app opened from the app proposes a post: the preview shows it, and "Publish" puts it in the feed. */
@RunWith(RobolectricTestRunner::class)
class PostPreviewTest {
    private lateinit var server: StubServer

    @Before
    fun start() {
        ApiStandIn.openClickLock()
        server = ApiStandIn.startForApp()
    }

    @After
    fun stop() = server.stop()

    /**
     * Flattens the tree in pre-order, each group before its children, so the preview's TextView is
     * found however deep it sits.
     */
    private fun View.all(): List<View> = if (this is ViewGroup) listOf(this) + (0 until childCount).flatMap { getChildAt(it).all() } else listOf(this)

    @Test
    fun previewAPostAndPublishIt() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // A function rather than a value, because the fragment in the container is replaced at
        // each step.
        fun screen() = activity.supportFragmentManager.findFragmentById(R.id.fragment_wrapper)
        AppsHelper.openApp(activity, ApiApplication(JSONObject("""{"id": 8001, "title": "Taxi"}""")))
        idleUntil { screen() is VkUiFragment }
        // Robolectric's WebView runs no JavaScript, so the test takes the object registered under
        // BRIDGE and calls its method directly, as the page's script would.
        val bridge = shadowOf(screen()!!.requireView() as WebView).getJavascriptInterface(VkUiFragment.BRIDGE) as VkUiFragment.AppBridge
        bridge.VKWebAppShowWallPostBox("""{"message": "A ride to the lake, anyone?"}""")
        // The safe cast gives null while another fragment is shown, which keeps the wait going.
        // isShown also needs every parent to be visible, so a hidden copy of the text does not
        // count.
        idleUntil { (screen() as? PostPreviewFragment)?.view?.all()?.any { it is TextView && it.isShown && it.text.toString() == "A ride to the lake, anyone?" } == true }

        activity.findViewById<View>(R.id.publish_button).performClick()
        idleUntil { screen() !is PostPreviewFragment }
        // Only the first Post is checked, so the published post has to come back at the top of the
        // feed.
        val first = NewsfeedGet("0", 20, 0, null, false, null, null).executeSync().filterIsInstance<Post>().first()
        assertEquals("A ride to the lake, anyone?", first.text)
    }
}
