/*
 * A Robolectric test of the headset prompt. It is driven by ACTION_HEADSET_PLUG broadcasts and
 * measured by counting "HSNMan suggest" lines under the "music" log tag. A plug-in while the
 * activity is in front is expected to log one suggestion at once. A plug-in while the activity is
 * stopped is expected to log nothing until the activity resumes.
 */
package com.vk.music

import android.content.Intent
import android.os.Looper
import com.vk.api.ApiStandIn
import com.vk.music.common.Music
import com.vkontakte.android.MainActivity
import com.vtosters.stubs.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** The headset's "play music?" prompt (its suggestion model shows nothing in the first commit: the decision is logged). */
@RunWith(RobolectricTestRunner::class)
class MusicHeadsetPromptTest {

    private lateinit var server: StubServer

    @Before
    fun start() {
        server = ApiStandIn.startForApp()
    }

    @After
    fun stop() {
        server.stop()
    }

    private fun plug(state: Int) {
        // The system's "state" extra for this broadcast: 1 means plugged in and 0 means unplugged.
        // Idling delivers the broadcast before the caller counts.
        RuntimeEnvironment.getApplication().sendBroadcast(Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state))
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun suggestions() = ShadowLog.getLogsForTag("music").count { it.msg == "HSNMan suggest" }

    @Test
    fun wiredHeadsetSuggestsMusicAtOnceOrWhenTheAppIsBack() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Stopped first, so nothing is playing when the headset is plugged in.
        Music.Dependencies.playerModelFactory.createPlayerModel().stop()
        plug(1)
        assertEquals(1, suggestions())

        // In the background the suggestion waits for the app to come back.
        controller.pause().stop()
        plug(0)
        plug(1)
        // Still one: the plug-in while stopped has logged nothing yet. Resuming logs it, making
        // two.
        assertEquals(1, suggestions())
        controller.start().resume()
        assertEquals(2, suggestions())
    }
}
