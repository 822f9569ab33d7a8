package com.vk.dto.common

/**
 * The ad of a video: its parameters (sent with each ad statistic) and how many seconds the player
 * waits for the ad before it plays the video without one.
 */
class VideoAd(val adConfig: Map<String, String>, val timeout: Long)
