/*
 * The playlist comes from the arguments in onCreate and, when present, fills the two fields in
 * onCreateView. Save trims both fields and refuses an empty title with a toast. It then sends one
 * request chain: either creation followed by adding each given track, or an edit of the existing
 * playlist. The chain's single result, observed on the main thread, closes the screen with
 * RESULT_OK; any failure only shows an error toast and leaves the screen open for another try.
 */
package com.vk.music.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.vk.api.audio.AudioCreatePlaylist
import com.vk.api.audio.AudioEditPlaylist
import com.vk.bridges.AuthBridge
import com.vk.core.fragments.BaseFragment
import com.vk.core.util.ToastUtils
import com.vk.dto.music.Playlist
import com.vk.navigation.Navigator
import com.vtosters.lite.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Edits a playlist's title and description (the user's own), or makes a new playlist when opened
 * without one (holding the tracks it was given, if any). Saved, the screen closes with RESULT_OK.
 */
class EditPlaylistFragment : BaseFragment() {

    private var playlist: Playlist? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        playlist = arguments?.getParcelable(KEY_PLAYLIST)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.music_edit_playlist, container, false)
        val title = view.findViewById<EditText>(R.id.playlist_edit_title)
        val description = view.findViewById<EditText>(R.id.playlist_edit_description)
        playlist?.let {
            title.setText(it.title)
            description.setText(it.description)
        }
        view.findViewById<View>(R.id.playlist_edit_save).setOnClickListener {
            save(title.text.toString().trim(), description.text.toString().trim())
        }
        return view
    }

    private fun save(title: String, description: String) {
        // Checked after trimming, so a title of spaces only is refused too; the description may be
        // empty.
        if (title.isEmpty()) {
            ToastUtils.showToast(R.string.music_playlist_edit_no_title)
            return
        }
        val current = playlist
        // No playlist in the arguments selects creation; otherwise the existing playlist is
        // edited.
        val request: Observable<*> = if (current == null) {
            // Missing tracks read as an empty list, and creation then emits the new playlist
            // itself.
            val tracks = arguments?.getParcelableArrayList<com.vk.dto.music.MusicTrack>(KEY_TRACKS).orEmpty()
            AudioCreatePlaylist(AuthBridge.get().getUserId(), title, description).toObservable().flatMap { created ->
                if (tracks.isEmpty()) Observable.just(created)
                else Observable.concat(tracks.map { com.vk.api.audio.AudioAddToPlaylist(it, created, null).toObservable() }).toList().toObservable()
            }
        } else {
            // The local playlist object takes the new texts only after the server answers, so a
            // failed edit leaves it as it was.
            AudioEditPlaylist(current.ownerId, current.id, title, description).toObservable().doOnNext {
                current.title = title
                current.description = description
            }
        }
        // Results move to the main thread because finishing the screen and showing a toast touch
        // the UI; the subscription is handed to disposeOnDestroy.
        disposeOnDestroy(request.observeOn(AndroidSchedulers.mainThread()).subscribe({
            finishWithResult(android.app.Activity.RESULT_OK, null)
        }, { ToastUtils.showToast(R.string.music_default_error) }))
    }

    class Builder : Navigator(EditPlaylistFragment::class.java) {
        /**
         * Passing null leaves the screen in creation mode.
         */
        fun setPlaylist(playlist: Playlist?): Builder {
            args.putParcelable(KEY_PLAYLIST, playlist)
            return this
        }

        /** A new playlist is made of [tracks]. */
        fun setTracks(tracks: ArrayList<com.vk.dto.music.MusicTrack>?): Builder {
            // Read only in creation mode: when a playlist is also set, these tracks are ignored.
            args.putParcelableArrayList(KEY_TRACKS, tracks)
            return this
        }
    }

    private companion object {
        const val KEY_PLAYLIST = "playlist"
        const val KEY_TRACKS = "tracks"
    }
}
