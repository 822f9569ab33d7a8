/*
 * Drives the audio player end to end under Robolectric. A tap on the music catalog's first row
 * starts playback, and the player service intent that this queues is turned into a real service.
 * Headset key events then go through the media button receiver and into that service's
 * onStartCommand. Each step checks the player's state against the media session's playback state
 * and the foreground notification. The order matters: the service can only be built after the
 * first play has queued its start intent.
 */
package com.vk.music

import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.os.Binder
import android.os.Looper
import android.support.v4.media.session.PlaybackStateCompat
import android.view.KeyEvent
import androidx.recyclerview.widget.RecyclerView
import com.vk.api.ApiStandIn
import com.vk.music.broadcast.MediaButtonEventReceiver
import com.vk.music.common.Music
import com.vk.music.player.PlayState
import com.vkontakte.android.MainActivity
import com.vtosters.lite.R
import com.vtosters.lite.audio.player.service.AudioPlayerService
import com.vtosters.stubs.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MusicPlayerServiceTest {

    /**
     * Set in start() and stopped in stop(), so each test gets its own server.
     */
    private lateinit var server: StubServer
    /**
     * A getter, so each use fetches the current test's application rather than one kept from an
     * earlier run.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        server = ApiStandIn.start()
        // Registers a bare Binder for this component, so a bindService call from the app for it
        // gets a connection instead of none.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, "com.vk.im.engine.synchelper.ImEngineSyncService"), Binder())
    }

    @After
    fun stop() {
        server.stop()
    }

    /**
     * Polls condition up to 3000 times, sleeping 10 ms of real time and then advancing the main
     * looper by 10 ms between tries. This lets both background threads and posted main-thread
     * tasks run. It returns silently when the budget runs out, so callers assert afterwards.
     */
    private fun idleUntil(condition: () -> Boolean) {
        for (i in 0 until 3000) {
            if (condition()) return
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        }
    }

    /** The next start of the player's service (other parts start services of their own). */
    private fun nextPlayerServiceIntent(withRequest: Boolean = false): Intent =
        generateSequence { shadowOf(app).nextStartedService }.first {
            // nextStartedService removes each intent it returns, so intents skipped here are gone.
            // The sequence ends at the first null, and first() throws when no matching start is
            // queued. With withRequest only starts that carry an action count; press() relies on
            // this.
            it.component?.className == AudioPlayerService::class.java.name && (!withRequest || it.action != null)
        }

    /** Play, pause and skip through the player's service: its media session and notification follow the player, the media buttons drive it. */
    @Test
    fun mediaSessionAndMediaButtonsDriveThePlayer() {
        // setup() takes the activity through create, start, resume and visible.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.music_catalog_list)
        val adapter = list.adapter!!
        // Waits until the catalog adapter reports exactly two items from the server.
        idleUntil { adapter.itemCount == 2 }
        val player = Music.Dependencies.playerModelFactory.createPlayerModel()
        // The app's one player and its restriction model may still hold another test's state.
        player.stop()
        Music.Dependencies.musicRestrictionModel.refresh()
        // The row is made and bound straight from the adapter, so its click handling exists
        // without laying the list out.
        val holder = adapter.createViewHolder(list, 0)
        @Suppress("UNCHECKED_CAST")
        (adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>).bindViewHolder(holder, 0)
        holder.itemView.performClick()
        // The click changes the player synchronously; no idling comes before this check.
        assertEquals(PlayState.PLAYING, player.playState)
        // Paused while the service starts: the stand-in's clips are short and would end meanwhile.
        player.pausePlayback()

        // The first track played starts the service; its session follows the player.
        val service = Robolectric.buildService(AudioPlayerService::class.java, nextPlayerServiceIntent()).create().get()
        // The !! fails the test if create() left no media session.
        val session = service.session!!
        // The session already reflects the pause made before the service was built.
        assertEquals(PlaybackStateCompat.STATE_PAUSED, session.controller.playbackState.state)

        // A headset's buttons, through the receiver and the service.
        fun press(keyCode: Int) {
            // Robolectric only records started services, so the next line hands the recorded
            // intent to the service by hand.
            MediaButtonEventReceiver().onReceive(app, Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, KeyEvent(KeyEvent.ACTION_DOWN, keyCode)))
            service.onStartCommand(nextPlayerServiceIntent(withRequest = true), 0, 2)
        }
        press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)
        assertEquals(PlayState.PLAYING, player.playState)
        assertEquals(PlaybackStateCompat.STATE_PLAYING, session.controller.playbackState.state)
        // Playing, the service stands in the foreground with the player's notification.
        val shown = shadowOf(service).lastForegroundNotification!!
        assertEquals(player.currentTrack!!.title, shown.extras.getString(Notification.EXTRA_TITLE))
        assertEquals(3, shown.actions.size)
        press(KeyEvent.KEYCODE_MEDIA_PAUSE)
        assertEquals(PlayState.PAUSED, player.playState)
        // From the last track, next is expected to stop the player; otherwise it moves to the
        // following one. The modulo only keeps the index in range for the last-track case, e.g.
        // index 2 of 3 reads queue[0].
        val last = player.currentIndex == player.queue.size - 1
        val next = player.queue[(player.currentIndex + 1) % player.queue.size].musicTrack
        press(KeyEvent.KEYCODE_MEDIA_NEXT)
        if (last) assertEquals(PlayState.STOPPED, player.playState) else assertEquals(next, player.currentTrack)

        // Stopped, the service ends itself and its session.
        press(KeyEvent.KEYCODE_MEDIA_STOP)
        // isStoppedBySelf is true only once the service has called stopSelf.
        assertTrue(shadowOf(service).isStoppedBySelf)
        assertNull(service.session)
        // Every notification must be gone, not just the foreground one.
        assertTrue(shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.isEmpty())
    }
}
