/*
 * Lays out a RecyclerView of two 600 px rows, each a VideoTextureView, over the autoplays of two
 * videos fetched from the StubServer. It then drives VideoRecyclerViewHelper by hand through
 * onVisibilityChanged, onScrollStateChanged, onActivityPaused and onDestroy. The helper reads the
 * list, its rows and their autoplays only through the provider it is given. The test checks that
 * playback moves to the row scrolled into view and stops when the activity pauses.
 */
package com.vk.libvideo.autoplay

import android.app.Activity
import android.os.Looper
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vk.api.ApiStandIn
import com.vk.api.video.VideoGetById
import com.vk.libvideo.VideoUI
import com.vk.libvideo.VideoUIHolder
import com.vk.media.player.video.view.VideoTextureView
import com.vk.mediastore.MediaStorage
import com.vtosters.stubs.StubServer
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A list of the stand-in's videos: the list's helper plays the video in the middle of the screen. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1080dp-h1920dp-mdpi")
class VideoListAutoPlayTest {
    private lateinit var server: StubServer

    @Before
    fun start() {
        server = ApiStandIn.start()
    }

    /** The player's video cache lives for the process: what this test played goes (see README). */
    @After
    fun stop() {
        server.stop()
        MediaStorage.getVideoCache().clear()
    }

    /**
     * The row's VideoUI returns the row's own VideoTextureView, so an autoplay can be attached to
     * it.
     */
    private class Holder(val view: VideoTextureView) : RecyclerView.ViewHolder(view), VideoUIHolder.VideoViewHolder {
        private val ui = object : VideoUI {
            override fun getVideoConfig() = AutoPlayConfig.DEFAULT
            override fun getVideoView() = view
        }

        override fun getVideoUI(): VideoUI = ui
    }

    @Test
    fun playsTheVideoInTheMiddleOfTheList() {
        ApiStandIn.bindSyncService()
        // Two videos from owners -1 and 101, each turned into the autoplay AutoPlayInstanceHolder
        // keeps for it.
        val plays = listOf(VideoGetById.create(-1, 1, null), VideoGetById.create(101, 2, null))
            .map { AutoPlayInstanceHolder.instance.obtainAutoPlay(it.executeSync()) }
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val list = RecyclerView(activity)
        list.layoutManager = LinearLayoutManager(activity)
        list.adapter = object : RecyclerView.Adapter<Holder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                Holder(VideoTextureView(parent.context).apply { layoutParams = ViewGroup.LayoutParams(-1, 600) })

            override fun onBindViewHolder(holder: Holder, position: Int) {}
            override fun getItemCount() = plays.size
        }
        activity.setContentView(list, ViewGroup.LayoutParams(1000, 1000))
        shadowOf(Looper.getMainLooper()).idle()
        val provider = object : AutoPlayProvider {
            override fun getAutoPlay(position: Int) = plays.getOrNull(position)
            override fun getAutoPlayKey(position: Int) = "video$position"
            override fun getItemCount() = plays.size
            override fun getRecyclerView() = list
            override fun getVisiblePosition() = 0
        }
        // paused = false lets the helper start playback at once.
        val helper = VideoRecyclerViewHelper(activity, provider, paused = false)

        // Before any scroll row 0 spans 0 to 600 and is whole, while row 1 shows 400 of its 600
        // px, so row 0's video plays.
        helper.onVisibilityChanged()
        assertTrue(plays[0].isPlaying())
        assertFalse(plays[1].isPlaying())

        // After 500 px, row 0 spans -500 to 100 and row 1 spans 100 to 700: row 1 is whole and its
        // centre at 400 is nearer the list's centre at 500.
        list.scrollBy(0, 500)
        shadowOf(Looper.getMainLooper()).idle()
        // The test reports the resting scroll state itself after the programmatic scroll, and the
        // helper chooses again on it.
        helper.onScrollStateChanged(list, RecyclerView.SCROLL_STATE_IDLE)
        assertTrue(plays[1].isPlaying())
        assertFalse(plays[0].isPlaying())
        // Row 0 was stopped by the helper, so it must not count as paused by the user.
        assertFalse(plays[0].isPausedByUser())

        helper.onActivityPaused()
        assertFalse(plays[1].isPlaying())
        // The helper is torn down and both autoplays released, so no playback carries into the
        // next test.
        helper.onDestroy()
        plays.forEach { it.release() }
    }
}
