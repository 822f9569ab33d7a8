/*
 * Hosts the attach-music picker as one window whose bar, list, pull-to-refresh and done button the
 * screen fragments drive through the Host methods. Screens share one container: navigate stacks
 * them on the back stack, finish pops one, and close ends the whole picker. The picked set, the
 * shared state bundles and the three loaders live here, so they outlive any single screen. The
 * done button returns the picked tracks in the order they were picked.
 */
package com.vk.music.attach

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.util.SparseArray
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.vk.bridges.AuthBridge
import com.vk.core.ui.IdClickListener
import com.vk.dto.music.MusicTrack
import com.vk.dto.music.Playlist
import com.vk.music.attach.a.AttachMusicController
import com.vk.music.attach.a.MyMusicController
import com.vk.music.attach.loader.MusicLoader
import com.vk.music.attach.loader.PlaylistMusicLoader
import com.vk.music.attach.loader.PlaylistsLoader
import com.vk.music.attach.state.SharedState
import com.vk.music.common.Music
import com.vk.music.common.MusicAppStateCacheHelper
import com.vk.music.common.MusicPlaybackLaunchContext
import com.vk.music.player.PlayerModel
import com.vk.music.view.LastReachedScrollListener
import com.vtosters.lite.R
import com.vtosters.lite.VKActivity

/**
 * The attach-music picker: the host of its screens (AttachMusicController's, one at a time, the
 * user's music first). The screens share this window's bar, list and loaders; the tracks picked
 * on any of them stay picked. Done, it ends with RESULT_OK and the picked tracks under [KEY_RESULT].
 */
class AttachMusicActivity : VKActivity(), AttachMusicController.Host {

    /**
     * Insertion order is the order of the result list, and a track equal to one already picked is
     * never held twice.
     */
    private val picked = LinkedHashSet<MusicTrack>()
    /**
     * Screens hand each other bundles here, one per SharedState class. A put replaces the last
     * bundle, and they last only as long as this activity object.
     */
    private val states = HashMap<Class<out SharedState>, Bundle>()
    /**
     * Holds the instances made by obtainFragment, one per class, until removeFragment drops them;
     * for a class, only the args of the first call count.
     */
    private val retained = HashMap<Class<*>, Fragment>()
    private val player: PlayerModel by lazy { Music.Dependencies.playerModelFactory.createPlayerModel() }
    /**
     * The three loaders are made on first use for the current user and shared by every screen that
     * asks the host for them.
     */
    private val musicList by lazy { MusicLoader(AuthBridge.get().getUserId()) }
    private val playlistsList by lazy { PlaylistsLoader(AuthBridge.get().getUserId()) }
    private val playlistTracksList by lazy { PlaylistMusicLoader() }

    private lateinit var searchIcon: ImageView
    private lateinit var closeButton: ImageView
    private lateinit var titleView: TextView
    private lateinit var searchField: EditText
    private lateinit var refreshLayout: SwipeRefreshLayout
    private lateinit var list: RecyclerView
    private lateinit var doneButton: Button
    private lateinit var scrollListener: LastReachedScrollListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.music_attach_activity)
        searchIcon = findViewById(R.id.music_attach_search_icon)
        closeButton = findViewById(R.id.music_attach_close)
        titleView = findViewById(R.id.music_attach_title)
        searchField = findViewById(R.id.music_attach_search_field)
        refreshLayout = findViewById(R.id.music_attach_refresh)
        list = findViewById(R.id.music_attach_list)
        doneButton = findViewById(R.id.music_attach_done)
        val layoutManager = LinearLayoutManager(this)
        list.layoutManager = layoutManager
        // Screens plug their next-page callback into this one scroll listener through
        // setScrollListener.
        scrollListener = LastReachedScrollListener(layoutManager, 5)
        list.addOnScrollListener(scrollListener)
        doneButton.setOnClickListener {
            // Uses close, not finish, so the picker ends with this result even from a screen deep
            // in the back stack; ArrayList(picked) keeps the pick order.
            setResult(Activity.RESULT_OK, Intent().putParcelableArrayListExtra(KEY_RESULT, ArrayList(picked)))
            close()
        }
        // Starts disabled, since nothing is picked yet.
        updateDone()
        // Only on a fresh start: after a recreation the fragment manager brings the screens back
        // itself, and adding here would put a second first screen on top.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.music_attach_controller, MyMusicController())
                .commit()
        }
    }

    override fun onDestroy() {
        // Drops each loader's running request, so no page arrives after the window is gone.
        musicList.release()
        playlistsList.release()
        playlistTracksList.release()
        super.onDestroy()
    }

    @Suppress("DEPRECATION")
    override fun onBackPressed() {
        val current = supportFragmentManager.findFragmentById(R.id.music_attach_controller) as? AttachMusicController
        // The shown screen may handle back itself by returning true; with no screen, or false, the
        // default back handling runs.
        if (current?.onBackPressed() != true) super.onBackPressed()
    }

    private fun updateDone() {
        // Example: with three tracks picked the button shows the done text followed by " (3)";
        // with none it is disabled and shows the bare text.
        doneButton.isEnabled = picked.isNotEmpty()
        doneButton.text = if (picked.isEmpty()) getString(R.string.music_attach_done)
        else getString(R.string.music_attach_done) + " (" + picked.size + ")"
    }

    override fun getPlaylistsLoader(): PlaylistsLoader = playlistsList

    override fun getPlaylistMusicLoader(): PlaylistMusicLoader = playlistTracksList

    override fun getMusicLoader(): MusicLoader = musicList

    /** A tap on a row's cover plays the [tracks] from it; a tap on the row picks or unpicks it. */
    override fun createClickListener(tracks: List<MusicTrack>): IdClickListener<MusicTrack> =
        object : IdClickListener<MusicTrack> {
            override fun onIdClick(id: Int, data: MusicTrack?) {
                // A click without a track does nothing.
                val track = data ?: return
                if (id == R.id.audio_selected_overlay) {
                    // The list the listener was made with is the play queue, so screens make a new
                    // listener whenever their list changes.
                    player.playTrack(track, tracks, MusicPlaybackLaunchContext.NONE)
                    return
                }
                // remove returns false when the track was not picked, so one tap toggles: a picked
                // track goes, an unpicked one comes in.
                if (!picked.remove(track)) picked.add(track)
                updateDone()
            }
        }

    override fun getSearchIcon(): ImageView = searchIcon

    override fun getCloseButton(): ImageView = closeButton

    override fun getEmptyView(): TextView = titleView

    override fun getSearchField(): EditText = searchField

    override fun getPlayerModel(): PlayerModel = player

    /** Redraws the [adapters]' rows (their playing marks) as the player starts, pauses or stops. */
    override fun bindPlayer(vararg adapters: RecyclerView.Adapter<*>): PlayerModel.ModelListener =
        object : PlayerModel.ModelListener.ModelListenerAdapter() {
            // Rebinds every row of every given adapter; the four player events below all do the
            // same.
            private fun refresh() = adapters.forEach { it.notifyDataSetChanged() }
            override fun onPlayerStarted(playerModel: PlayerModel) = refresh()
            override fun onPlayerStopped(playerModel: PlayerModel) = refresh()
            override fun onPlayerPaused(playerModel: PlayerModel) = refresh()
            override fun onPlayerResumed(playerModel: PlayerModel) = refresh()
        }

    override fun getAdapter(): RecyclerView.Adapter<*>? = list.adapter

    override fun setAdapter(adapter: RecyclerView.Adapter<*>?) {
        list.adapter = adapter
    }

    override fun setOnRefreshListener(listener: SwipeRefreshLayout.OnRefreshListener?) {
        refreshLayout.setOnRefreshListener(listener)
        // Passing null also turns the gesture off, so a screen with no refresh shows none.
        refreshLayout.isEnabled = listener != null
    }

    override fun setRefreshing(refreshing: Boolean) {
        refreshLayout.isRefreshing = refreshing
    }

    override fun setScrollListener(listener: LastReachedScrollListener.OnLastReachedListener?) {
        scrollListener.setListener(listener)
    }

    /** The [controller] screen takes the [currentController]'s place; back returns to it. */
    override fun navigate(currentController: AttachMusicController, controller: Class<out AttachMusicController>, data: Bundle?) {
        // newInstance needs a public no-argument constructor on the screen class. Replacing with a
        // back-stack entry named after the class means popping it brings back the screen shown
        // before.
        val next = controller.newInstance()
        next.arguments = data
        supportFragmentManager.beginTransaction()
            .replace(R.id.music_attach_controller, next)
            .addToBackStack(controller.name)
            .commit()
    }

    /** Closes the picker. */
    override fun close() {
        // Bypasses this class's finish, which would only pop one screen.
        super.finish()
    }

    /** Closes the screen shown, back to the one it was opened from; the first one closes the picker. */
    override fun finish() {
        // Once finishing, popping is skipped and the activity ends.
        if (!isFinishing && supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStack()
        } else {
            super.finish()
        }
    }

    override fun saveRecyclerState(state: SparseArray<Parcelable>) {
        // The list is one view for all screens, so each screen saves and restores its own scroll
        // state through these two calls.
        list.saveHierarchyState(state)
    }

    override fun restoreRecyclerState(state: SparseArray<Parcelable>) {
        list.restoreHierarchyState(state)
    }

    /**
     * Null until a screen puts state for the class, and again after clearState.
     */
    override fun getStateBundle(key: Class<out SharedState>): Bundle? = states[key]

    override fun putState(key: Class<out SharedState>, data: Bundle) {
        states[key] = data
    }

    override fun clearState(value: Class<out SharedState>) {
        states.remove(value)
    }

    override fun removeFragment(klass: Class<*>) {
        retained.remove(klass)
    }

    /** The screens' loaders, one of each class, kept while the picker is open. */
    @Suppress("UNCHECKED_CAST")
    override fun <T : Fragment> obtainFragment(klass: Class<*>, args: Bundle?): T =
        retained.getOrPut(klass) { (klass.newInstance() as Fragment).also { it.arguments = args } } as T

    /**
     * Returns the live set, not a copy, so it changes with later taps.
     */
    override fun getSelectedTracks(): Collection<MusicTrack> = picked

    override fun isTrackSelected(track: MusicTrack): Boolean = track in picked

    override fun getSelectionCount(): Int = picked.size

    /**
     * Search counts as active while the bar's search field is shown.
     */
    override fun isSearchActive(): Boolean = searchField.visibility == android.view.View.VISIBLE

    override fun resetSearch() {
        // Only clears the text; showing or hiding the field is left to the screens.
        searchField.setText("")
    }

    /**
     * The user id, widened from Int to Long.
     */
    override fun getOwnerId(): Long = AuthBridge.get().getUserId().toLong()

    companion object {
        // The extra under which the done button puts the picked tracks.
        const val KEY_RESULT = "result_attached"
        private const val KEY_PLAYLIST = "playlist"

        /** The picker for tracks to add to [playlist]. */
        @JvmStatic
        fun createIntent(context: Context, playlist: Playlist?): Intent =
            Intent(context, AttachMusicActivity::class.java).putExtra(KEY_PLAYLIST, playlist)

        /** The tracks a picker's result [data] holds under [key], null where it holds none. */
        @JvmStatic
        fun getAttachedTracks(data: Intent, key: String, cacheHelper: MusicAppStateCacheHelper): List<MusicTrack>? =
            data.getParcelableArrayListExtra(key)
    }
}
