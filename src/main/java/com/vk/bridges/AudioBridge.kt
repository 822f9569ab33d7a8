package com.vk.bridges

import android.content.Context
import android.content.Intent
import com.vk.dto.common.VideoFile
import com.vk.music.player.PlayerRequest

/** What the other parts reach of the music player. */
class AudioBridge private constructor() {

    /** Opens the full-screen player. */
    fun createPlayerIntent(context: Context): Intent =
        Intent(PlayerRequest.ACTION_SHOW_PLAYER.action).setPackage(context.packageName)

    fun openPlayer(context: Context) {
        context.startActivity(createPlayerIntent(context).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /** Asks the music player to pause (a video with sound starts). */
    fun pauseAudio() = request(PlayerRequest.ACTION_PAUSE)

    /** Asks the music player to go on after [pauseAudio]. */
    fun resumeAudio() = request(PlayerRequest.ACTION_RESUME)

    private fun request(request: PlayerRequest) {
        val context = com.vk.core.util.AppContextHolder.context
        context.sendBroadcast(Intent(request.action).setPackage(context.packageName))
    }

    /** Opens the page of the music video's artist; no artist page is in the build yet, so nothing opens. */
    fun openArtist(context: Context, video: VideoFile, ref: String?) {}

    companion object {
        private val instance = AudioBridge()

        @JvmStatic
        fun getInstance() = instance
    }
}
