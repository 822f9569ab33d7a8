/*
 * Describes a video by id and URL plus its size and start position, and builds an ExoPlayer media
 * source for it. The source is HLS when the type inferred from the URL is HLS, and progressive
 * otherwise. Equality and hashing use only the id and the URL.
 */
package com.vk.media.player.video

import android.content.Context
import android.net.Uri
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.hls.DefaultHlsDataSourceFactory
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util

data class ExoVideoSource(
    private val id: String,
    private val url: Uri,
    val videoWidth: Int,
    val videoHeight: Int,
    val position: Long
) : VideoSource(videoWidth, videoHeight) {

    fun createMediaSource(context: Context): MediaSource {
        // Both kinds of media source share this one data source factory, whose user agent is built
        // from the given name.
        val factory = DefaultDataSourceFactory(context, Util.getUserAgent(context, "myTarget"))
        return if (Util.inferContentType(url) == C.TYPE_HLS) HlsMediaSource.Factory(DefaultHlsDataSourceFactory(factory)).createMediaSource(MediaItem.fromUri(url))
        else ProgressiveMediaSource.Factory(factory).createMediaSource(MediaItem.fromUri(url))
    }

    /**
     * Width, height and position are ignored, so sources that differ only in those compare equal
     * and hash alike.
     */
    override fun equals(other: Any?): Boolean =
        this === other || (other is ExoVideoSource && id == other.id && url == other.url)

    override fun hashCode(): Int = id.hashCode() * 31 + url.hashCode()

    override fun toString(): String = "AdVideoSource(id=$id, url=$url, width=$videoWidth, height=$videoHeight, position=$position)"
}
