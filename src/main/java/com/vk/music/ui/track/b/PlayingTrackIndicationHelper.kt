/*
 * Refreshes the rows of a RecyclerView adapter when playback starts, resumes or stops, so playing
 * indicators follow the player. After register, each such event runs a DiffUtil pass over the
 * adapter's own item count, mapping positions to tracks through functions, and posts the resulting
 * notifications to the handler, the main looper by default. Pausing triggers no refresh, and
 * listening continues until unregister is called.
 */
package com.vk.music.ui.track.b

import android.os.Handler
import android.os.Looper
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.vk.dto.music.MusicTrack
import com.vk.music.player.PlayState
import com.vk.music.player.PlayerModel

class PlayingTrackIndicationHelper<T : RecyclerView.Adapter<*>> @JvmOverloads constructor(
    private val playerModel: PlayerModel,
    private val adapter: T,
    private val functions: (position: Int, adapter: T) -> MusicTrack?,
    private val handler: Handler = Handler(Looper.getMainLooper())
) {
    private val playerListener: PlayerModel.ModelListener = object : PlayerModel.ModelListener {
        override fun onPlayerStarted(model: PlayerModel) = dispatchDiffUpdates()
        override fun onPlayerStopped(model: PlayerModel) = dispatchDiffUpdates()
        override fun onPlayerPaused(model: PlayerModel) {}
        override fun onPlayerResumed(model: PlayerModel) = dispatchDiffUpdates()
    }

    private val diffCallback: DiffUtil.Callback = object : DiffUtil.Callback() {
        // Old and new lists are the same list, so every item matches and only content changes are
        // reported, each carrying a non-null payload.
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean = true

        // Rows holding the current or next track, or every row once playback is stopped, report a change.
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // Rows for which functions returns no track are never refreshed.
            val track = functions.invoke(oldItemPosition, adapter) ?: return true
            return playerModel.getNextTrack() != track &&
                    playerModel.getCurrentTrack() != track &&
                    playerModel.getPlayState() != PlayState.STOPPED
        }

        override fun getNewListSize(): Int = adapter.itemCount

        override fun getOldListSize(): Int = adapter.itemCount

        override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? = Any()
    }

    private fun dispatchDiffUpdates() {
        val result = DiffUtil.calculateDiff(diffCallback)
        handler.post { result.dispatchUpdatesTo(adapter) }
    }

    fun register() {
        playerModel.addModelListener(playerListener)
    }

    fun unregister() {
        playerModel.removeModelListener(playerListener)
    }
}
