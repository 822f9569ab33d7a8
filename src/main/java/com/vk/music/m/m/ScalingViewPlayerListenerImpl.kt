/*
 * Scales a target view in response to player events, acting only when the supplied playlist's
 * playback key matches the player's launch context playlist key. Starting that playlist restores
 * scale 1, and stopping it enlarges the view to 1.1. Pausing a different playlist restores scale
 * 1, and any resume restores scale 1 without the check. Each change animates over 200 ms.
 */
package com.vk.music.m.m

import android.animation.Animator
import android.view.View
import com.vk.dto.music.Playlist
import com.vk.music.player.PlayerModel

class ScalingViewPlayerListenerImpl(
    private val targetView: View,
    private val playlist: () -> Playlist?
) : PlayerModel.ModelListener.ModelListenerAdapter() {

    /**
     * setListener replaces any earlier listener on the view's animator, and a null listener clears
     * it.
     */
    private fun animateScale(view: View, scale: Float, listener: Animator.AnimatorListener? = null) {
        view.animate()
            .setDuration(200)
            .scaleX(scale)
            .scaleY(scale)
            .setListener(listener)
            .start()
    }

    private fun PlayerModel.isPlayingPlaylist(): Boolean {
        // When the playlist is null and there is no launch context, both sides are null and the
        // check returns true.
        return playlist.invoke()?.getPlaybackKey() == launchContext?.getPlaylistKey()
    }

    override fun onPlayerStarted(model: PlayerModel) {
        if (!model.isPlayingPlaylist()) return
        animateScale(targetView, 1f)
    }

    override fun onPlayerStopped(model: PlayerModel) {
        if (!model.isPlayingPlaylist()) return
        animateScale(targetView, 1.1f)
    }

    override fun onPlayerPaused(model: PlayerModel) {
        // Reset the scale unless this playlist is the one being played
        if (model.isPlayingPlaylist()) return
        animateScale(targetView, 1f)
    }

    override fun onPlayerResumed(model: PlayerModel) {
        animateScale(targetView, 1f)
    }
}
