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

    /** Opens the page of the music video's artist; no artist page is in the build yet, so nothing opens. */
    fun openArtist(context: Context, video: VideoFile, ref: String?) {}

    companion object {
        private val instance = AudioBridge()

        @JvmStatic
        fun getInstance() = instance
    }
}
