/*
 * Builds analytics Event objects for video failures: stream errors tagged with oid and vid, player
 * errors sorted by ExoPlaybackException type, and format mismatches. Each event carries a name and
 * string parameters.
 */
package com.vk.media.player.exo

import android.text.TextUtils
import com.google.android.exoplayer2.ExoPlaybackException
import com.vk.metrics.eventtracking.Event

object ExoMediaEventsFactory {

    @JvmStatic
    fun createVideoStreamErrorEvent(oid: Int, vid: Int): Event {

        return Event.Companion.builder().apply {

            setName("ERROR.VIDEO_STREAM")

            // Ids are sent as decimal strings, so an oid of -5 becomes "-5".
            put("key_video_oid", oid.toString())

            put("key_video_vid", vid.toString())

        }.build()

    }

    @JvmStatic
    fun createPlayerErrorEvent(exoPlaybackException: ExoPlaybackException, isVideo: Boolean): Event? {

        val throwable: Throwable?

        val name: String

        var decoderDesc: String

        when (exoPlaybackException.type) {

            ExoPlaybackException.TYPE_RENDERER -> {

                name = if (isVideo) "ERROR.DECODER_VIDEO" else "ERROR.DECODER_AUDIO"

                throwable = exoPlaybackException.rendererException

                decoderDesc = throwable?.message.orEmpty()

            }

            ExoPlaybackException.TYPE_SOURCE -> {

                name = "ERROR.PLAYER"

                throwable = exoPlaybackException.sourceException

                decoderDesc = throwable?.message.orEmpty()

            }

            ExoPlaybackException.TYPE_UNEXPECTED -> {

                name = "ERROR.PLAYER"

                throwable = exoPlaybackException.unexpectedException

                decoderDesc = throwable?.message.orEmpty()

                // Any message containing "Unable to connect to" is replaced by one fixed text, so
                // different messages that share that phrase all give the same key_decoder value.
                if (!TextUtils.isEmpty(decoderDesc) && decoderDesc.contains("Unable to connect to")) {

                    decoderDesc = "Unable to connect to source."

                }

            }

            else -> return null

        }

        return Event.Companion.builder().apply {

            setName(name)

            if (decoderDesc.isNotEmpty()) {

                put("key_decoder", decoderDesc)

            }

        }.build()
    }

    /** A video whose decoded size matches none of its formats: its url and kind of content. */
    @JvmStatic
    fun createFormatErrorEvent(url: String?, contentType: String): Event =
        Event.builder().apply {
            setName("ERROR.VIDEO_FORMAT")
            put("url", url.orEmpty())
            put("content_type", contentType)
        }.build()
}
