/*
 * Turns each track-action result into one toast: added, deleted, added to a playlist, or an error.
 */
package com.vk.music.model.track

import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vk.core.util.ToastUtils
import com.vk.dto.music.MusicTrack
import com.vk.dto.music.Playlist
import com.vk.music.common.MusicTrackModel
import com.vtosters.lite.R

/** Tells the user in a toast how a track action of a [MusicTrackModel] ended. */
open class MusicTrackModelNotificationCallback : MusicTrackModel.Callback {

    override fun onTrackChanged(model: MusicTrackModel, track: MusicTrack?, exception: VKApiExecutionException?, forbidden: Boolean) {
        if (exception != null || track == null) return
        // The toast is chosen by asking the model after the change, so a successful add reads as
        // added and a successful delete as deleted. An error or a null track shows nothing here.
        ToastUtils.showToast(if (model.isInPlaylist(track)) R.string.music_toast_track_added else R.string.music_toast_track_deleted)
    }

    override fun onTrackFailed(model: MusicTrackModel, track: MusicTrack?, exception: VKApiExecutionException?, forbidden: Boolean) {
        ToastUtils.showToast(R.string.music_toast_track_error)
    }

    override fun onPlaylistChanged(model: MusicTrackModel, playlist: Playlist?, exception: VKApiExecutionException?, forbidden: Boolean) {
        // Any exception, whatever its kind, shows the generic error text.
        ToastUtils.showToast(if (exception == null) R.string.music_toast_added_to_playlist else R.string.music_toast_track_error)
    }
}
