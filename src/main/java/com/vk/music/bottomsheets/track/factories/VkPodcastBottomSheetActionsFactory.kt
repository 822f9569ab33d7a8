/*
 * Lists an episode's rows from the model's add and remove checks and the restricted flag, in the
 * order add, remove, share. It keeps the default of no header actions.
 */
package com.vk.music.bottomsheets.track.factories

import com.vk.dto.music.MusicTrack
import com.vk.music.bottomsheets.actions.MusicAction
import com.vk.music.bottomsheets.track.MusicTrackBottomSheetActionsModel
import com.vtosters.lite.R

/** A podcast episode's actions: save it to or remove it from the user's audio, share. */
class VkPodcastBottomSheetActionsFactory : MusicTrackBottomSheetActionsFactory {

    override fun <T> getActions(track: MusicTrack, model: MusicTrackBottomSheetActionsModel<T>): List<MusicAction> {
        val actions = ArrayList<MusicAction>()
        if (model.canAddMusic(track)) actions += MusicAction(R.id.bsa_action_add_to_saved, R.drawable.vk_icon_add_outline_24, R.string.music_action_add_to_my_music)
        if (model.canRemoveMusic(track)) actions += MusicAction(R.id.bsa_action_remove_track, R.drawable.vk_icon_delete_outline_24, R.string.music_action_remove_from_my_music)
        // A restricted episode can still be added or removed but not shared, and it may end with
        // no rows at all.
        if (!track.isRestricted) actions += MusicAction(R.id.bsa_action_share_vk, R.drawable.vk_icon_share_outline_24, R.string.music_action_share)
        return actions
    }
}
