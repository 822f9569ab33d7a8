/*
 * Robolectric tests of AttachMusicActivity, the track picker. One test searches from the user's
 * own music into another owner's tracks. The other opens the picker from an empty playlist's "add
 * tracks" button. Each test starts a StubServer and opens the click lock first. The picker returns
 * its picks as MusicTrack parcelables under KEY_RESULT. In the playlist test that result is handed
 * back to MainActivity, and the add is then verified in the server's stored playlists.
 */
package com.vk.music

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vk.api.ApiStandIn
import com.vk.api.ApiStandIn.idleUntil
import com.vk.api.audio.AudioCreatePlaylist
import com.vk.music.attach.AttachMusicActivity
import com.vk.music.playlist.modern.MusicPlaylistFragment
import com.vkontakte.android.MainActivity
import com.vtosters.lite.R
import com.vtosters.stubs.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MusicAttachPickerTest {

    private lateinit var server: StubServer

    @Before
    fun start() {
        server = ApiStandIn.startForApp()
        // Without this, the first tap of a test could fall inside the lock's 400 ms window and be
        // dropped.
        ApiStandIn.openClickLock()
    }

    @After
    fun stop() {
        server.stop()
    }

    /** The track rows the picker's list shows now, made and bound by its adapter. */
    private fun rows(list: RecyclerView): List<View> {
        @Suppress("UNCHECKED_CAST")
        val adapter = list.adapter as? RecyclerView.Adapter<RecyclerView.ViewHolder> ?: return emptyList()
        return (0 until adapter.itemCount).map { adapter.createViewHolder(list, adapter.getItemViewType(it)).also { h -> adapter.bindViewHolder(h, it) }.itemView }
            .filter { it.findViewById<TextView>(R.id.audio_title) != null }
    }

    /** The picker's search: my music ("er": two tracks) narrows to the query, another owner's track comes under its header; one picked there comes back. */
    @Test
    fun searchPicksAnotherOwnersTrack() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val picker = Robolectric.buildActivity(AttachMusicActivity::class.java, AttachMusicActivity.createIntent(org.robolectric.RuntimeEnvironment.getApplication(), null)).setup().get()
        val list = picker.findViewById<RecyclerView>(R.id.music_attach_list)
        // Before any search, the user's own music shows two tracks.
        idleUntil { rows(list).size == 2 }
        picker.findViewById<View>(R.id.music_attach_search_icon).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        picker.findViewById<EditText>(R.id.music_attach_search_field).setText("er")
        // The search runs once typing pauses (400 ms).
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500))
        // Three tracks for "er": two of the user's own plus the other owner's track. Its header
        // row is already filtered out by rows.
        idleUntil { rows(list).size == 3 }
        rows(list).first { it.findViewById<TextView>(R.id.audio_title).text.toString() == "Winter Song" }.performClick()
        // Back from the search to my music: the pick stays.
        picker.findViewById<View>(R.id.music_attach_search_icon).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The list shows the user's two tracks again.
        idleUntil { rows(list).size == 2 }
        picker.findViewById<Button>(R.id.music_attach_done).performClick()
        // The !! fails the test if the picker set no result list.
        val picked = shadowOf(picker).resultIntent.getParcelableArrayListExtra<com.vk.dto.music.MusicTrack>(AttachMusicActivity.KEY_RESULT)!!
        assertEquals(listOf("Winter Song"), picked.map { it.title })
    }

    /** An empty playlist of the user's, opened from the music tab: its "add tracks" opens the picker; the track picked is added. */
    @Test
    fun pickerAddsPickedTrackToPlaylist() {
        // Created synchronously on the stub server for owner 100 before MainActivity is built, so
        // the catalog's playlists list already includes it.
        val road = AudioCreatePlaylist(100, "Road", "").executeSync()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val playlists = activity.findViewById<RecyclerView>(R.id.music_catalog_playlists)
        // Two playlists are listed. "Road" is picked by its title, not by its position.
        idleUntil { playlists.adapter!!.itemCount == 2 }
        @Suppress("UNCHECKED_CAST")
        val row = playlists.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        val holder = (0 until 2).map { row.createViewHolder(playlists, row.getItemViewType(it)).also { h -> row.bindViewHolder(h, it) } }
            .first { it.itemView.findViewById<TextView>(R.id.playlist_title).text == "Road" }
        // The row drops a tap within 400 ms of the last one let through (a static clock of the app's).
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(1))
        holder.itemView.performClick()
        // Runs the navigation queued by the tap, so MusicPlaylistFragment is in fragment_wrapper.
        // The cast below fails the test otherwise.
        shadowOf(Looper.getMainLooper()).idle()
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.fragment_wrapper) as MusicPlaylistFragment
        val screen = fragment.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        // The empty playlist's row, made and bound by the list's own adapter: its "add tracks" button.
        fun addTracks(): View? {
            @Suppress("UNCHECKED_CAST")
            val adapter = screen.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
            // Returns the first visible empty-state button among freshly bound rows. It stays null
            // until the playlist has loaded as empty, which is what idleUntil waits for.
            return (0 until adapter.itemCount).asSequence().mapNotNull { position ->
                adapter.createViewHolder(screen, adapter.getItemViewType(position)).also { adapter.bindViewHolder(it, position) }
                    .itemView.findViewById<View>(R.id.music_playlist_empty_button)?.takeIf { it.visibility == View.VISIBLE }
            }.firstOrNull()
        }
        idleUntil { addTracks() != null }
        addTracks()!!.performClick()

        // The picker was started for a result, and its intent is reused below to build the picker.
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(AttachMusicActivity::class.java.name, started.intent.component?.className)
        val picker = Robolectric.buildActivity(AttachMusicActivity::class.java, started.intent).setup().get()
        val list = picker.findViewById<RecyclerView>(R.id.music_attach_list)
        idleUntil { rows(list).size == 2 }
        rows(list).first { it.findViewById<TextView>(R.id.audio_title).text.toString() == "Paper Planes" }.performClick()
        picker.findViewById<Button>(R.id.music_attach_done).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)

        // Delivers the picker's result to MainActivity as though the picker had finished. The
        // playlist screen then sends the add request.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(picker).resultIntent)
        // Built from the same owner 100 passed to AudioCreatePlaylist and the new playlist's id,
        // matching how the server's state keys its playlists.
        val key = "100_${road.id}"
        idleUntil { server.state.playlists[key]?.getAsJsonArray("audios")?.size() == 1 }
        // The one stored audio entry must equal "100_2".
        assertEquals("100_2", server.state.playlists[key]!!.getAsJsonArray("audios")[0].asString)
    }
}
