/*
 * Player helpers that fetch a track's playable url with a blocking API request and that list or
 * filter tracks by title or by restriction.
 */
package com.vk.music.n

import androidx.annotation.WorkerThread
import com.vk.api.audio.AudioGetUrlForPlay
import com.vk.api.base.ApiCallback
import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vk.dto.music.MusicTrack
import com.vk.music.logger.MusicLogger

object AudioPlayerUtils {

    @Suppress("BlockingMethodInNonBlockingContext")
    @JvmStatic
    @JvmOverloads
    @WorkerThread
    @Throws(Exception::class)
    fun getPlayUrl(trackId: String, track: MusicTrack? = null): String {
        // The callback appends to this builder, so the returned string is the url delivered to
        // onSuccess during execute.
        val sb = StringBuilder()
        AudioGetUrlForPlay(trackId)
            .setCallback(object : ApiCallback<MusicTrack> {
                override fun onSuccess(result: MusicTrack) {
                    // The fetched url is copied onto the caller's track when one is passed.
                    track?.url = result.url
                    sb.append(result.url)
                }

                override fun onError(error: VKApiExecutionException) {
                    MusicLogger.logError(error)
                    throw error
                }
            })
            .execute()
        return sb.toString()
    }

    @JvmStatic
    fun getTrackNames(tracks: List<MusicTrack>): List<String> = tracks.map { it.title }

    /**
     * Drops restricted tracks and returns them in a new ArrayList; a null input returns null.
     */
    @JvmStatic
    fun filterPlayable(tracks: Collection<MusicTrack>?): List<MusicTrack>? =
        tracks?.filterTo(arrayListOf()) { !it.isRestricted() }

    /**
     * Returns null when the list is empty or every track is restricted.
     */
    @JvmStatic
    fun findFirstPlayable(tracks: List<MusicTrack>): MusicTrack? =
        tracks.firstOrNull { !it.isRestricted() }
}
