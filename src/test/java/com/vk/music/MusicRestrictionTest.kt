/*
 * Tests the music restriction popups. A restricted track makes the player show the server's reason
 * instead of playing, and the background limit popup leads to the subscription sheet. A device
 * restriction raised while the activity is in the background is held until it returns. Popups are
 * dialogs, read back through ShadowDialog's latest dialog. After each test the in-app
 * notifications are closed before the server stops, so none carry over.
 */
package com.vk.music

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.vk.api.ApiStandIn
import com.vk.core.dialogs.bottomsheet.modal.CustomisableModalBottomSheet
import com.vk.dto.music.MusicTrack
import com.vk.music.common.Music
import com.vk.music.common.MusicPlaybackLaunchContext
import com.vk.music.notifications.inapp.InAppNotificationManager
import com.vk.music.player.PlayState
import com.vkontakte.android.MainActivity
import com.vtosters.lite.R
import com.vtosters.stubs.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MusicRestrictionTest {

    private lateinit var server: StubServer

    @Before
    fun start() {
        server = ApiStandIn.startForApp()
    }

    @After
    fun stop() {
        InAppNotificationManager.closeAll()
        server.stop()
    }

    /**
     * Polls like the helper in the player service test, but advances the looper by 50 ms per try.
     */
    private fun idleUntil(condition: () -> Boolean) {
        for (i in 0 until 3000) {
            if (condition()) return
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
    }

    /**
     * Null when no dialog has been shown or when it lacks the view.
     */
    private fun shownText(id: Int): CharSequence? = ShadowDialog.getLatestDialog()?.findViewById<TextView>(id)?.text

    @Test
    fun restrictedTrackShowsServersPopupAndBackgroundLimitOffersSubscriptionThatStaysUnpaid() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        // A track the server restricts: the player does not play it and shows the server's reason.
        val player = Music.Dependencies.playerModelFactory.createPlayerModel()
        val track = MusicTrack().apply { id = 4; ownerId = 101; title = "Closed Doors"; contentRestricted = 2 }
        player.playTrack(track, listOf(track), MusicPlaybackLaunchContext.NONE)
        idleUntil { shownText(R.id.music_popup_title) != null }
        assertEquals("\"Closed Doors\" is not available", shownText(R.id.music_popup_title).toString())
        assertEquals("This track is not available in your region", shownText(R.id.music_popup_text).toString())
        // The check is only that it is not PLAYING, rather than one fixed state.
        assertNotEquals(PlayState.PLAYING, player.playState)

        // The background listening limit: its popup's button opens the subscription page.
        ShadowDialog.getLatestDialog().dismiss()
        // Runs the dismissal before the next popup is raised.
        shadowOf(Looper.getMainLooper()).idle()
        // Called directly; the title is checked right after without idling.
        Music.Dependencies.musicRestrictionManager.showLaunchRestriction(MusicPlaybackLaunchContext.NONE)
        assertEquals(activity.getString(R.string.music_pause_alert_title), shownText(R.id.music_popup_title).toString())
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.music_popup_primary).performClick()
        // The sheet is a fragment looked up by tag; idling lets its transaction commit.
        idleUntil { activity.supportFragmentManager.findFragmentByTag("MusicBuyMusicSubscriptionController") != null }
        val sheet = activity.supportFragmentManager.findFragmentByTag("MusicBuyMusicSubscriptionController")
        assertTrue(sheet is CustomisableModalBottomSheet)

        // The store's billing is a stand-in without in-app purchases: the buy button says so.
        val error = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.bmsb_error)
        // The error view is read from the sheet's dialog, which is now the latest one.
        assertEquals(activity.getString(R.string.music_subscription_unavailable_device), error.text.toString())
    }

    @Test
    fun deviceRestrictionWhileInBackgroundIsShownOnceWhenBack() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val manager = Music.Dependencies.musicRestrictionManager
        // Pausing and stopping put the activity in the background before the restriction is
        // raised.
        controller.pause().stop()
        manager.showDeviceRestriction("Kitchen speaker")
        // No dialog appears while the activity is in the background.
        assertEquals(null, ShadowDialog.getLatestDialog())

        controller.start().resume()
        // Called with null after resuming; the popup text still names the device from the
        // background call.
        manager.showDeviceRestriction(null)
        val text = controller.get().getString(R.string.music_device_restriction_info, "Kitchen speaker")
        assertEquals(text, shownText(R.id.music_popup_text).toString())
        ShadowDialog.getLatestDialog().dismiss()
        shadowOf(Looper.getMainLooper()).idle()
        // reset() clears the latest dialog, so the null check below shows that the held
        // restriction is not shown a second time.
        ShadowDialog.reset()
        manager.showDeviceRestriction(null)
        assertEquals(null, ShadowDialog.getLatestDialog())
    }
}
