/*
 * Drives the music artist page through MainActivity in Robolectric. It reaches the page from a
 * music video's author and from a track sheet's artist chooser, and round-trips artist data
 * through Serializer. After each navigation the main looper is idled, so fragment transactions run
 * before findFragmentById. rows() builds each item view of a RecyclerView straight from its
 * adapter, one new holder per position, without any layout pass. recyclerIn finds the first
 * RecyclerView depth-first, so the rows of a sheet's action list and of the chooser can be
 * clicked.
 */
package com.vk.music

import com.vk.api.ApiStandIn.idleUntil
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vk.api.ApiStandIn
import com.vk.api.audio.AudioSearch
import com.vk.music.artists.chooser.MusicArtistSelector
import com.vk.music.bottomsheets.track.MusicTrackBottomSheet
import com.vk.music.common.MusicPlaybackLaunchContext
import org.robolectric.shadows.ShadowDialog
import com.vk.dto.common.MusicVideoFile
import com.vk.core.serialize.Serializer
import com.vk.dto.music.Artist
import com.vk.dto.music.Genre
import com.vk.dto.music.MusicTrack
import com.vk.dto.music.Playlist
import com.vk.libvideo.VideoFileController
import com.vk.music.common.Music
import com.vk.music.fragment.MusicArtistCatalogFragment
import com.vkontakte.android.MainActivity
import com.vtosters.lite.R
import com.vtosters.stubs.StubServer
import org.json.JSONObject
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
        // The video's single artist is what openAuthor opens; idling then puts
        // MusicArtistCatalogFragment into the wrapper.
        VideoFileController(video, "video", "video").openAuthor(activity)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fragment_wrapper) is MusicArtistCatalogFragment)

        val blocks = activity.findViewById<LinearLayout>(R.id.catalog_artist_blocks)
        // The blocks load asynchronously. Of the two, the one at index 1 holds the track rows, two
        // of them.
        idleUntil { blocks.childCount == 2 }
        assertEquals("North Choir", activity.findViewById<TextView>(R.id.catalog_artist_name).text.toString())
        val tracks = blocks.getChildAt(1).findViewById<LinearLayout>(R.id.catalog_block_items)
        assertEquals(2, tracks.childCount)

        val follow = activity.findViewById<TextView>(R.id.catalog_artist_follow)
        assertEquals(activity.getString(R.string.music_artist_follow), follow.text.toString())
        // The label turns to "unfollow" only after the request completes, and the server's
        // followedArtists then holds the artist's id.
        follow.performClick()
        idleUntil { follow.text.toString() == activity.getString(R.string.music_artist_unfollow) }
        assertTrue(server.state.followedArtists.contains("north_choir"))

        // The shared player model is stopped first, so the current track and queue checked below
        // come from this tap.
        val player = Music.Dependencies.playerModelFactory.createPlayerModel()
        player.stop()
        Music.Dependencies.musicRestrictionModel.refresh()
        // The track is found by a title prefix, so extra text after "Winter Song" in the row still
        // matches.
        val winter = (0 until tracks.childCount).map { tracks.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.audio_title).text.startsWith("Winter Song") }
        winter.performClick()
        assertEquals("Winter Song", player.currentTrack?.title)
        // The tap queues the page's two tracks, starting with the one tapped.
        assertEquals(2, player.queue.size)
        assertEquals(View.VISIBLE, winter.visibility)
    }

    private fun rows(list: RecyclerView): List<View> {
        @Suppress("UNCHECKED_CAST")
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // Each position gets a new holder of its view type, bound to that position. The views are
        // never attached to the list, only created and bound.
        return (0 until adapter.itemCount).map { adapter.createViewHolder(list, adapter.getItemViewType(it)).also { h -> adapter.bindViewHolder(h, it) }.itemView }
    }

    /**
     * Depth-first: returns the view itself if it is a RecyclerView, else the first one found among
     * its children in order, else null.
     */
    private fun recyclerIn(view: View): RecyclerView? = when (view) {
        is RecyclerView -> view
        is android.view.ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { recyclerIn(view.getChildAt(it)) }.firstOrNull()
        else -> null
    }

    /** A track of two artists: its sheet's "artist" offers both in the chooser; the one picked opens. */
    @Test
    fun trackSheetChoosesAmongArtists() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The search for "paper" must return exactly one track; its main artists are then replaced
        // with two, so the sheet has a choice to offer.
        val track = AudioSearch("paper", 0, 10).executeSync().single()
        track.mainArtists = listOf(Artist("mila_park", "Mila Park"), Artist("north_choir", "North Choir"))
        MusicTrackBottomSheet(MusicPlaybackLaunchContext.SEARCH, Music.ModelFactory.createTrackModel(), Music.Dependencies.boomModel,
            Music.Dependencies.playerModelFactory.createPlayerModel(), track).show(activity)
        shadowOf(Looper.getMainLooper()).idle()
        // The sheet's action row is picked by its view id, not by its position.
        rows(recyclerIn(ShadowDialog.getLatestDialog().window!!.decorView)!!).first { it.id == R.id.bsa_action_show_artist_page }.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // The chooser is found by MusicArtistSelector.tag after idling, once its transaction has
        // run.
        val chooser = activity.supportFragmentManager.findFragmentByTag(MusicArtistSelector.tag) as MusicArtistSelector.ArtistChooserSheet
        val names = rows(recyclerIn(chooser.requireView())!!)
        // The chooser's rows come out in reverse order of mainArtists, so they are reversed before
        // comparing.
        assertEquals(listOf("Mila Park", "North Choir"), names.map { (it as TextView).text.toString() }.reversed())
        names.first { (it as TextView).text == "North Choir" }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fragment_wrapper) is MusicArtistCatalogFragment)
        // The page's name loads asynchronously, and the view may not exist yet, hence the safe
        // calls.
        idleUntil { activity.findViewById<TextView>(R.id.catalog_artist_name)?.text?.toString() == "North Choir" }
    }

    /** A music video, a track and a playlist's featured artist written and read back (as passed between screens) keep their music fields. */
    @Test
    fun musicVideoTrackAndArtistsReadBackAsWritten() {
        val artist = """{"id": "north_choir", "name": "North Choir", "is_album_cover": true, "genres": [{"id": 3, "name": "Folk"}],
            "photo": [{"url": "https://vk.example/nc.jpg", "width": 300, "height": 300}]}"""
        // Marshals the value to bytes, then unmarshals it with the value's own class loader,
        // returning the same type.
        fun <T : Serializer.StreamParcelable> back(v: T): T = Serializer.unmarshall(Serializer.marshall(v), v.javaClass.classLoader)!!
        val video = back(MusicVideoFile(JSONObject("""{"owner_id": 1, "id": 5, "title": "Clip", "subtitle": "Live", "release_date": 1600000000,
            "is_explicit": true, "genres": [{"id": 3, "name": "Folk"}], "main_artists": [$artist], "featured_artists": [$artist]}""")))
        // release_date comes back as a Long and is_explicit as explicit.
        assertEquals(listOf("Clip", "Live", 1600000000L, true, listOf(Genre(3, "Folk"))), listOf(video.title, video.subtitle, video.releaseDate, video.explicit, video.genres))
        val track = back(MusicTrack(JSONObject("""{"owner_id": 1, "id": 7, "title": "Song", "main_artists": [$artist]}""")))
        // A featured artist read from a playlist keeps isFeatured after the round trip.
        val featured = back(Playlist(JSONObject("""{"id": 2, "owner_id": 1, "featured_artists": [$artist]}""")).featuredArtists.single())
        assertTrue(featured.isFeatured)
        for (a in listOf(featured, video.artists.single(), video.featArtists.single(), track.mainArtists!!.single())) {
            // Each of the four artist copies keeps its single photo's url, its genres, and
            // is_album_cover as isImageBlurred.
            assertEquals(listOf("https://vk.example/nc.jpg", listOf(Genre(3, "Folk")), true), listOf(a.image?.imageSizes?.single()?.url, a.genres, a.isImageBlurred))
        }
    }
}
