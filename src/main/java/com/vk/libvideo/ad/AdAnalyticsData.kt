/*
 * Holds the identifiers attached to a video ad's analytics events.
 */
package com.vk.libvideo.ad

import com.vk.libvideo.VideoTracker

data class AdAnalyticsData(
    val ref: String?,
    val context: String?,
    val userId: Int,
    val videoId: String?,
    val playerType: VideoTracker.PlayerType?
)
