package com.vk.bridges

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.vk.core.preference.Preference
import com.vk.dto.common.VideoFile

/** What the other parts reach of video: the autoplay setting and the player's network settings. */
class VideoBridge private constructor() {

    /** The user's autoplay setting (on unless turned off). */
    fun isAutoPlayEnabled(): Boolean = Preference.getDefaultPrefs().getBoolean(AUTOPLAY_KEY, true)

    fun setAutoPlayEnabled(enabled: Boolean) {
        Preference.getDefaultPrefs().edit().putBoolean(AUTOPLAY_KEY, enabled).apply()
    }

    /** Videos in lists start by themselves when the setting allows it. */
    fun canAutoPlay(): Boolean = isAutoPlayEnabled()

    /** The next videos of a list are made ready ahead when they may autoplay. */
    fun canPreload(): Boolean = canAutoPlay()

    /** The Vigo playback analytics are not served by any registry; their client stays off. */
    fun isVigoEnabled(): Boolean = false

    fun getVigoConnectTimeout(): Long = 10000L

    fun getVigoReadTimeout(): Long = 10000L

    /** Opens the video's player; until the player's dialog is in the build, the video's page. */
    fun openVideo(context: Context, video: VideoFile, ref: String?) {
        context.startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse("https://vk.com/video${video.ownerId}_${video.videoId}"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }

    companion object {
        private const val AUTOPLAY_KEY = "video_autoplay"
        private val instance = VideoBridge()

        @JvmStatic
        fun get(): VideoBridge = instance
    }
}
