/*
 * Builds the list rows in a fixed order from the model's add and remove checks, the track's
 * restricted flag and artist, and whether the player's queue holds the track. For example, a track
 * that is not added, not restricted and not queued, by a named artist, gets add, add to playlist,
 * artist and share.
 */
package com.vk.music.bottomsheets.track.factories

import com.vk.dto.music.MusicTrack
import com.vk.music.bottomsheets.actions.MusicAction
import com.vk.music.bottomsheets.track.MusicTrackBottomSheetActionsModel
import com.vk.music.player.PlayerModel
import com.vtosters.lite.R

/**
 * A music track's actions: add to or remove from the user's music, save to a playlist, play next
 * and remove from the queue (a track of the queue), the artist's page, share.
 */
class VkMusicTrackBottomSheetActionsFactory(private val playerModel: PlayerModel) : MusicTrackBottomSheetActionsFactory {

    /**
     * The header gets no actions, since getHeaderActions keeps its empty default.
     */
    override fun <T> getActions(track: MusicTrack, model: MusicTrackBottomSheetActionsModel<T>): List<MusicAction> {
        val actions = ArrayList<MusicAction>()
        if (model.canAddMusic(track)) actions += MusicAction(R.id.bsa_action_add_to_saved, R.drawable.vk_icon_add_outline_24, R.string.music_action_add_to_my_music)
        if (model.canRemoveMusic(track)) actions += MusicAction(R.id.bsa_action_remove_track, R.drawable.vk_icon_delete_outline_24, R.string.music_action_remove_from_my_music)
        // A restricted track loses both this playlist row and the share row below.
        if (!track.isRestricted) actions += MusicAction(R.id.bsa_action_playlist_save, R.drawable.vk_icon_list_add_outline_24, R.string.music_action_add_to_playlist)
        // Compares each queued entry's track by equality; the two queue rows appear together or
        // not at all.
        if (playerModel.queue.any { it.musicTrack == track }) {
            actions += MusicAction(R.id.bsa_action_play_next, R.drawable.vk_icon_play_next_outline_24, R.string.music_action_play_next)
            actions += MusicAction(R.id.bsa_action_remove_from_queue, R.drawable.vk_icon_delete_outline_24, R.string.music_action_remove_from_queue)
        }
        // A null or empty artist gives no artist row.
        if (!track.artist.isNullOrEmpty()) actions += MusicAction(R.id.bsa_action_show_artist_page, R.drawable.vk_icon_user_outline_24, R.string.music_action_artist)
        if (!track.isRestricted) actions += MusicAction(R.id.bsa_action_share_vk, R.drawable.vk_icon_share_outline_24, R.string.music_action_share)
        return actions
    }
}
