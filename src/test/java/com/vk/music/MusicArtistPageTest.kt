package com.vk.music

import com.vk.api.ApiStandIn.idleUntil
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.vk.api.ApiStandIn
import com.vk.dto.common.MusicVideoFile
import com.vk.dto.music.Artist
import com.vk.libvideo.VideoFileController
import com.vk.music.common.Music
import com.vk.music.fragment.MusicArtistCatalogFragment
import com.vkontakte.android.MainActivity
import com.vtosters.lite.R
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

@RunWith(RobolectricTestRunner::class)
class MusicArtistPageTest {

    private lateinit var server: StubServer

    @Before
    fun start() {
        server = ApiStandIn.startForApp()
    }

    @After
    fun stop() {
        server.stop()
    }


    /** A music video's author opens the artist's page: the artist, follow, the artist's tracks, one played. */
    @Test
    fun musicVideoAuthorOpensArtistPage() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val video = MusicVideoFile().apply { artists = listOf(Artist("north_choir", "North Choir")) }
        VideoFileController(video, "video", "video").openAuthor(activity)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fragment_wrapper) is MusicArtistCatalogFragment)

        val blocks = activity.findViewById<LinearLayout>(R.id.catalog_artist_blocks)
        idleUntil { blocks.childCount == 2 }
        assertEquals("North Choir", activity.findViewById<TextView>(R.id.catalog_artist_name).text.toString())
        val tracks = blocks.getChildAt(1).findViewById<LinearLayout>(R.id.catalog_block_items)
        assertEquals(2, tracks.childCount)

        val follow = activity.findViewById<TextView>(R.id.catalog_artist_follow)
        assertEquals(activity.getString(R.string.music_artist_follow), follow.text.toString())
        follow.performClick()
        idleUntil { follow.text.toString() == activity.getString(R.string.music_artist_unfollow) }
        assertTrue(server.state.followedArtists.contains("north_choir"))

        val player = Music.Dependencies.playerModelFactory.createPlayerModel()
        player.stop()
        Music.Dependencies.musicRestrictionModel.refresh()
        val winter = (0 until tracks.childCount).map { tracks.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.audio_title).text.startsWith("Winter Song") }
        winter.performClick()
        assertEquals("Winter Song", player.currentTrack?.title)
        assertEquals(2, player.queue.size)
        assertEquals(View.VISIBLE, winter.visibility)
    }
}
