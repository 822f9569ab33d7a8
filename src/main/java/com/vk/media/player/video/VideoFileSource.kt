/*
 * As a data class, two sources with equal fields compare equal. The parent receives the video's
 * width and height.
 */
package com.vk.media.player.video

/**
 * A video of the app: its key, owner and id, the url to play and how.
 * type: 0 a local file, 1 a remote video, 2 a live stream.
 */
data class VideoFileSource(
    val key: String,
    val vid: Int,
    val oid: Int,
    val url: String?,
    val quality: Int,
    val duration: Int,
    val videoHeight: Int,
    val videoWidth: Int,
    val type: Int,
    val cacheable: Boolean,
    val shuffle: Boolean,
    val secure: Boolean,
    val target: String?,
    val launchTime: Long,
    /** The server's parameters of this playback for the statistics, when it gives them. */
    val playbackParams: String? = null
) : VideoSource(videoWidth, videoHeight) {

    /**
     * Live sources also make the player load HLS, whatever their url.
     */
    val isLive: Boolean
        get() = type == 2

    /** "live", "local" or "video", as the analytics name the content. */
    val contentType: String
        get() = when (type) {
            // Any type other than 0 or 2, not only 1, counts as video.
            0 -> "local"
            2 -> "live"
            else -> "video"
        }
}
