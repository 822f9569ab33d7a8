/*
 * Gives at most two rows, the story row first, from the constructor flag, the restricted flag and
 * the model's add check; it offers no removal and no header actions.
 */
package com.vk.music.bottomsheets.track.factories

import com.vk.dto.music.MusicTrack
import com.vk.music.bottomsheets.actions.MusicAction
import com.vk.music.bottomsheets.track.MusicTrackBottomSheetActionsModel
import com.vtosters.lite.R

/** A track's actions in the stories' music picker: add it to a story (when stories are allowed), add to my music. */
class VkStoriesMusicTrackBottomSheetActionsFactory(private val storiesAllowed: Boolean) : MusicTrackBottomSheetActionsFactory {

    override fun <T> getActions(track: MusicTrack, model: MusicTrackBottomSheetActionsModel<T>): List<MusicAction> {
        val actions = ArrayList<MusicAction>()
        // Needs both stories allowed and an unrestricted track; either one missing drops the story
        // row.
        if (storiesAllowed && !track.isRestricted) actions += MusicAction(R.id.bsa_action_share_story, R.drawable.vk_icon_story_outline_24, R.string.music_action_share_story)
        if (model.canAddMusic(track)) actions += MusicAction(R.id.bsa_action_add_to_saved, R.drawable.vk_icon_add_outline_24, R.string.music_action_add_to_my_music)
        return actions
    }
}
