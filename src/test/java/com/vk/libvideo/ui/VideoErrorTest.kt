/*
 * Builds a video whose only file URL points at the running server and attaches its autoplay to a
 * VideoView. It advances the looper until the error view shows, then checks the error text and
 * that the autoplay is in error and not playing. The finally block stops the server and clears
 * MediaStorage's video cache whether or not the test passed.
 */
package com.vk.libvideo.ui

import android.app.Activity
import android.os.Looper
import android.view.View
import com.vk.api.ApiStandIn
import com.vk.dto.common.VideoFile
import com.vk.libvideo.R
import com.vk.libvideo.autoplay.AutoPlayInstanceHolder
import com.vk.mediastore.MediaStorage
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** A video whose stream the server refuses (404): the player's error shows on the video's view, the video is not playing. */
@RunWith(RobolectricTestRunner::class)
class VideoErrorTest {
    @Test
    fun aRefusedStreamShowsTheError() {
        val server = ApiStandIn.startForApp()
        try {
            // The only file is "mp4_240", and its URL uses the running server's address, so the
            // player's request goes to that server.
            val video = VideoFile(JSONObject("""{"owner_id": 1, "id": 999, "duration": 2, "files": {"mp4_240": "http://${server.address()}/video/1_999_240"}}"""))
            val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
            val view = VideoView(activity)
            activity.setContentView(view)
            val play = AutoPlayInstanceHolder.instance.obtainAutoPlay(video)
            view.attachAutoPlay(play)
            // Waits up to 20 s of wall time. Each turn advances the looper by 10 ms and sleeps
            // briefly in real time so the player's threads can progress.
            val until = System.currentTimeMillis() + 20_000
            while (view.errorView.visibility != View.VISIBLE && System.currentTimeMillis() < until) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
                Thread.sleep(5)
            }
            assertEquals(View.VISIBLE, view.errorView.visibility)
            assertEquals(activity.getString(R.string.err_internal), view.errorView.text.toString())
            assertTrue(play.isError() && !play.isPlaying())
            play.release()
        } finally {
            server.stop()
            MediaStorage.getVideoCache().clear()
        }
    }
}
