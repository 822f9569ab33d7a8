package com.vk.media.player.video

import android.content.Context
import android.net.Uri
import com.google.android.exoplayer2.source.c0
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.source.hls.e
import com.google.android.exoplayer2.source.z
import com.google.android.exoplayer2.upstream.r
import com.google.android.exoplayer2.util.h0

data class ExoVideoSource(
    private val id: String,
    private val url: Uri,
    val videoWidth: Int,
    val videoHeight: Int,
    val position: Long
) : ExoVideoSource1(videoWidth, videoHeight) {

    /**
     * Stream type 2 is built as an HLS source; every other type goes through the other factory.
     */
    fun createMediaSource2(context: Context): z {
        val factory = r(context, h0.a(context, "myTarget"))
        return if (h0.a(url) == 2) HlsMediaSource.Factory(e(factory)).createMediaSource(url)
        else c0.a(factory).a(url)
    }

    /**
     * Equality and hash use only id and url; size and position are ignored, so sources differing
     * only there compare equal.
     */
    override fun equals(other: Any?): Boolean =
        this === other || (other is ExoVideoSource && id == other.id && url == other.url)

    override fun hashCode(): Int = id.hashCode() * 31 + url.hashCode()

    override fun toString(): String = "AdVideoSource(id=$id, url=$url, width=$videoWidth, height=$videoHeight, position=$position)"
}
