package com.vk.music.stats

import com.vk.music.common.MusicPlaybackLaunchContext
import com.vk.music.logger.MusicLogger

/** Writes the music statistics events to the music log. */
class MusicStatsTrackerImpl : MusicStatsTracker {
    override fun trackRestrictionLinkClick() = MusicLogger.d("stats", "restriction_link_click")

    override fun trackBuySubscriptionShown(source: String, context: MusicPlaybackLaunchContext) =
        MusicLogger.d("stats", "buy_subscription_shown", source, context.source)

    override fun trackBuySubscriptionAction(source: String, action: String) =
        MusicLogger.d("stats", "buy_subscription_action", source, action)

    override fun trackPurchaseResult(source: String, result: String) =
        MusicLogger.d("stats", "purchase_result", source, result)

    override fun trackSecondPageSelected(source: String) = MusicLogger.d("stats", "second_page_selected", source)
}
