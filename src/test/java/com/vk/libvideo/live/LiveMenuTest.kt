/*
 * Drives MenuButtonPresenter against the StubServer through a hand-made view. Each refresh asks
 * the server for the live's status and waits for the view's access callback. The test hides the
 * owner, adds the live and unhides the owner, checking the presenter's flags after each round
 * trip.
 */
package com.vk.libvideo.live

import android.content.Context
import android.os.Looper
import com.vk.api.ApiStandIn
import com.vk.api.video.VideoGetById
import com.vk.dto.group.Group
import com.vk.dto.user.UserProfile
import com.vk.libvideo.live.views.menubutton.MenuButtonContract
import com.vk.libvideo.live.views.menubutton.MenuButtonViewContract
import com.vk.libvideo.live.views.menubutton.MenuButtonPresenter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The live's menu: the live added to the user's videos, its owner hidden from his news and shown again, as the server keeps them. */
@RunWith(RobolectricTestRunner::class)
class LiveMenuTest {
    private val server = ApiStandIn.start()
    /**
     * Counts onAccessChecked calls, so refresh can tell when the answer to its own request has
     * arrived.
     */
    private var checked = 0

    /**
     * A minimal view: it stores the presenter it is given and ignores the progress and content
     * calls.
     */
    private val view = object : MenuButtonViewContract {
        var menu: MenuButtonContract? = null
        override fun onAccessChecked() {
            checked++
        }
        override fun setPresenter(_presenter: MenuButtonContract) {
            menu = _presenter
        }
        override fun getPresenter(): MenuButtonContract? = menu
        override fun clearContent() {}
        override fun getContext(): Context = RuntimeEnvironment.getApplication()
        override fun showProgress() {}
        override fun hideProgress() {}
    }

    @After
    fun stop() {
        shadowOf(Looper.getMainLooper()).idle()
        server.stop()
    }

    private fun refresh(presenter: MenuButtonPresenter) {
        val before = checked
        presenter.refreshAccessStatus()
        // The wait is for checked to exceed its value from before the call, so an earlier callback
        // cannot end it.
        ApiStandIn.idleUntil { checked > before }
    }

    @Test
    fun addsTheLiveAndHidesItsOwner() {
        val video = VideoGetById.create(-2, 3, null).executeSync()
        // Group id 2 pairs with the video's owner -2.
        val group = Group().apply { id = 2; name = "Music Club" }
        val presenter = MenuButtonPresenter(video, null, group, UserProfile(100), view)
        refresh(presenter)
        assertFalse(presenter.isAdded)
        assertFalse(presenter.isOwnerFound)

        presenter.hideUser()
        // This toast text is the only sign the test has that hideUser got its answer.
        ApiStandIn.idleUntil { ShadowToast.getTextOfLatestToast() == "Music Club is hidden from your news" }
        presenter.addLiveVideo()
        ApiStandIn.idleUntil { presenter.isAdded }
        // the server has both: the live among the user's videos, its owner among those hidden
        refresh(presenter)
        assertTrue(presenter.isAdded)
        assertTrue(presenter.isOwnerFound)

        presenter.unhideUser()
        ApiStandIn.idleUntil { ShadowToast.getTextOfLatestToast() == "Music Club is back in your news" }
        refresh(presenter)
        assertFalse(presenter.isOwnerFound)
        // Three refreshes ran, so exactly three access callbacks means nothing else triggered one.
        assertEquals(3, checked)
    }
}
