/*
 * Holds the state of a playlist screen as an immutable value: the playlist, its follow status and
 * one-shot flags. Emptiness and ownership are worked out from the playlist again on each read.
 */
package com.vk.music.playlist.modern

import com.vk.dto.music.Playlist
import com.vk.music.playlist.isOwnedByUserOrGroup

data class PlaylistScreenData(
	val playlist: Playlist,
	val isFollowed: Boolean,
	val isLoadingCompleted: Boolean = false,
	val isRefreshImage: Boolean = false,
	val isButtonsSyncRequired: Boolean = false,
	val isOrientationUpdate: Boolean = false,
	val isHideButtons: Boolean = playlist.hideButtons,
	val index: Int? = null
) {
	val isEmpty: Boolean
		get() = playlist.tracksCount == 0

	val isOwned: Boolean
		get() = playlist.isOwnedByUserOrGroup

	/**
	 * Leaves out the playlist and index, so only the flags and derived values are printed.
	 */
	override fun toString(): String {
		return "isFollowed=$isFollowed isOwned=$isOwned isEmpty=$isEmpty " +
			"isLoadingCompleted=$isLoadingCompleted isRefreshImage=$isRefreshImage " +
			"isButtonsSyncRequired=$isButtonsSyncRequired isOrientationUpdate=$isOrientationUpdate " +
			"isHideButtons=$isHideButtons"
	}
}
