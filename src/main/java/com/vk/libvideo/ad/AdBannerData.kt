/*
 * Holds an ad banner's redirect label, close settings and size.
 */
package com.vk.libvideo.ad

data class AdBannerData(
    val redirectButtonText: String?,
    val allowClose: Boolean,
    val allowCloseDelay: Int,
    val width: Int,
    val height: Int
)
