/*
 * Decides a sheet's rows from the track and the model's checks. Header actions default to none, so
 * an implementation need only give the list rows.
 */
package com.vk.music.bottomsheets.track.factories

import com.vk.dto.music.MusicTrack
import com.vk.music.bottomsheets.actions.MusicAction
import com.vk.music.bottomsheets.track.MusicTrackBottomSheetActionsModel

/** The actions a track sheet offers: those of its header and those of its list. */
interface MusicTrackBottomSheetActionsFactory {
    fun getHeaderActions(track: MusicTrack): List<MusicAction> = emptyList()

    fun <T> getActions(track: MusicTrack, model: MusicTrackBottomSheetActionsModel<T>): List<MusicAction>
}
