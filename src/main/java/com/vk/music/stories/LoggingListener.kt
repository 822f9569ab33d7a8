/*
 * Writes the media player's prepared, completed and error callbacks to the music log under the
 * "stories player" tag. Subclasses override callbacks to add their own handling.
 */
package com.vk.music.stories

import com.vk.music.logger.MusicLogger
import com.vtosters.lite.audio.player.MediaPlayerHelperI
import com.vtosters.lite.audio.player.MediaPlayerHelperI.MediaPlayerHelperListener.ErrorType

/** A media player listener that writes each callback to the music log; subclasses add what they do. */
open class LoggingListener : MediaPlayerHelperI.MediaPlayerHelperListener {
    override fun onPrepared(helper: MediaPlayerHelperI) = MusicLogger.d("stories player", "prepared")

    override fun onCompleted(helper: MediaPlayerHelperI) = MusicLogger.d("stories player", "completed")

    /**
     * The error type may be null, and it is logged as is.
     */
    override fun onError(helper: MediaPlayerHelperI, errorType: ErrorType?) = MusicLogger.d("stories player", "error", errorType)

    /**
     * Progress writes nothing, so only state changes reach the log.
     */
    override fun onProgress(helper: MediaPlayerHelperI, progressInMs: Int) {}
}
