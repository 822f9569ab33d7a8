/*
 * Starts playback of an artist's tracks by requesting up to 200 of them from offset 0. On success
 * it plays the first track with the whole returned list as the queue. On failure it shows an error
 * toast and logs the throwable.
 */
package com.vk.music.artists

import android.annotation.SuppressLint
import com.vk.api.audio.AudioGetAudiosByArtist
import com.vk.core.util.ToastUtils
import com.vk.dto.common.data.VKList
import com.vk.dto.music.MusicTrack
import com.vk.music.common.Music
import com.vk.music.common.MusicPlaybackLaunchContext
import com.vk.music.logger.MusicLogger
import io.reactivex.functions.Consumer

object MusicArtistSnippetHelper {

    /**
     * The subscription returned by subscribe is not kept, so the lint check for an unused result
     * is suppressed.
     */
    @SuppressLint("CheckResult")
    fun playArtistTracks(artistId: String, context: MusicPlaybackLaunchContext) {
        AudioGetAudiosByArtist(artistId, 0, 200, "snippet")
                .toUiObservable()
                .subscribe(TracksConsumer(context), ErrorConsumer)
    }

    private class TracksConsumer(private val context: MusicPlaybackLaunchContext) : Consumer<VKList<MusicTrack>> {
        override fun accept(it: VKList<MusicTrack>) {
            Music.Dependencies.playerModelFactory.createPlayerModel()
                    .playTrack(it[0], it, context)
        }
    }

    private object ErrorConsumer : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            ToastUtils.showToast(R.string.error)
            MusicLogger.logError(throwable)
        }
    }
}
