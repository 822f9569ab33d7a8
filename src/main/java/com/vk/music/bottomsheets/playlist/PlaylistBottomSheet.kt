/*
 * Builds and shows one playlist's action sheet. prepare picks the actions, and show stacks the
 * playlist header over the action rows in a displayer, wiring clicks so that a handled one closes
 * the sheet. Closing the sheet tells the model it is dismissed and releases its models. Calls
 * chain, as in prepare().show(activity).
 */
package com.vk.music.bottomsheets.playlist

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import com.vk.dto.music.Playlist
import com.vk.music.bottomsheets.AutoDismissListener
import com.vk.music.bottomsheets.MusicBottomSheetDisplayer
import com.vk.music.bottomsheets.actions.MusicAction
import com.vk.music.bottomsheets.actions.MusicBottomSheetActionAdapter
import com.vtosters.lite.R
import io.reactivex.disposables.Disposable

/** A playlist's action sheet: its header and what can be done with it (play it next). */
class PlaylistBottomSheet(private val playlist: Playlist, private val model: PlaylistBottomSheetModel) {

    private var displayer: MusicBottomSheetDisplayer? = null
    /**
     * Empty until prepare runs; show with an empty list gives a sheet with only the header.
     */
    private var actions: List<MusicAction> = emptyList()
    private var disposable: Disposable? = null

    /** Picks the actions: call before [show]. */
    fun prepare(): PlaylistBottomSheet {
        actions = listOf(MusicAction(R.id.bsa_action_play_next, R.drawable.vk_icon_play_next_outline_24, R.string.music_action_play_next))
        return this
    }

    private val clickListener = object : MusicAction.ActionListener<Playlist> {
        // Only play next is handled; any other id returns false, and the sheet stays open.
        override fun onActionClick(action: MusicAction, data: Playlist): Boolean = when (action.id) {
            R.id.bsa_action_play_next -> {
                disposable = model.loadTracksAndPlayNext().subscribe({}, {})
                true
            }
            else -> false
        }
    }

    /** Shows it over [activity] (an AppCompatActivity; others show nothing). */
    fun show(activity: Activity?): PlaylistBottomSheet {
        val casted = activity as? AppCompatActivity ?: return this
        val listener = AutoDismissListener(clickListener)
        val header = PlaylistHeaderAdapter(listener, false).apply { item = playlist }
        val adapter = MusicBottomSheetActionAdapter(playlist, listener).apply { setItems(actions) }
        displayer = MusicBottomSheetDisplayer(adapters = listOf(header, adapter), dismissAction = {
            model.dismiss()
            model.releaseModels()
        }).apply {
            show(casted, PlaylistBottomSheet::class.java.simpleName)
            // Set after show so the click wrapper closes this displayer. Each close, by click or
            // otherwise, runs model.dismiss and then releaseModels once.
            listener.dismissCallback = { dismiss() }
        }
        return this
    }

    fun dismiss() {
        displayer?.dismiss()
    }
}
