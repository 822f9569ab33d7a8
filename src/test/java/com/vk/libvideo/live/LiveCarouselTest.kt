/*
 * Opens the live carousel through VideoBridge against the StubServer and waits for the live dialog
 * and its first live to load. It checks that live's title, then opens the recommended panel and
 * waits for its list to fill. Every wait goes through ApiStandIn.idleUntil, because the server's
 * answers reach the screen asynchronously.
 */
package com.vk.libvideo.live

import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.vk.api.ApiStandIn
import com.vk.bridges.VideoBridge
import com.vk.libvideo.R
import com.vk.libvideo.dialogs.LiveVideoDialog
import com.vk.libvideo.live.views.liveswipe.LiveSwipeView
import com.vkontakte.android.MainActivity
import com.vtosters.stubs.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The carousel of lives opens a live the server recommends; its swipe screen loads the others to list. */
@RunWith(RobolectricTestRunner::class)
class LiveCarouselTest {
    private lateinit var server: StubServer
    private var dialog: LiveVideoDialog? = null

    @After
    fun stop() {
        // The teardown releases the current live's player before dismissing the dialog. It then
        // drains the main looper so queued callbacks run before the server stops. Each step is
        // null-safe because the test can fail before the dialog or the live exists.
        dialog?.let { d ->
            d.findViewById<LiveSwipeView>(R.id.drag_view).currentLiveView?.presenter?.autoPlay?.release()
            if (d.isShowing) d.dismissWithoutAnimation()
        }
        shadowOf(Looper.getMainLooper()).idle()
        server.stop()
    }

    @Test
    fun opensARecommendedLiveAndListsTheOthers() {
        server = ApiStandIn.startForApp()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // the lives the server recommends, narrowed to "piano"
        VideoBridge.get().openLiveCarousel(activity, 0, "piano", null, "test", null)
        // The dialog shows only after the carousel request returns, so the latest dialog is polled
        // rather than read at once.
        ApiStandIn.idleUntil { ShadowDialog.getLatestDialog() is LiveVideoDialog }
        dialog = ShadowDialog.getLatestDialog() as LiveVideoDialog
        val swipe = dialog!!.findViewById<LiveSwipeView>(R.id.drag_view)
        // The presenter's autoPlay stays null until the live has loaded, so the title can be read
        // only after this wait.
        ApiStandIn.idleUntil { swipe.currentLiveView?.presenter?.autoPlay != null }
        assertEquals("Street piano live", swipe.currentLiveView!!.presenter.autoPlay.getVideoFile().title)

        // the list of the other lives, pulled out over the screen: both lives going on
        swipe.showRecommended()
        // The recommended panel's first child is taken as its RecyclerView. The wait below counts
        // 0 while no adapter is set.
        val list = (swipe.recommendedView as android.view.ViewGroup).getChildAt(0) as RecyclerView
        ApiStandIn.idleUntil { (list.adapter?.itemCount ?: 0) == 2 }
        assertEquals(2, list.adapter!!.itemCount)
    }
}
