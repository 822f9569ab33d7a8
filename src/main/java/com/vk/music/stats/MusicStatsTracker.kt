package com.vk.music.stats

import com.vk.music.common.MusicPlaybackLaunchContext

/** Receives the music playback and purchase statistics events. */
interface MusicStatsTracker {
    fun trackRestrictionLinkClick()

    fun trackBuySubscriptionShown(source: String, context: MusicPlaybackLaunchContext)

    fun trackBuySubscriptionAction(source: String, action: String)

    fun trackPurchaseResult(source: String, result: String)

    fun trackSecondPageSelected(source: String)
}
