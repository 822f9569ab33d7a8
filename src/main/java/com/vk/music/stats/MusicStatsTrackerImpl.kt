/*
 * Implements every tracker event as one debug line under the "stats" tag, with the event name
 * first. Play, pause and skip share the log helper, which writes every field of the playback
 * params. All other events write their plain arguments.
 */
package com.vk.music.stats

import com.vk.music.common.MusicPlaybackLaunchContext
import com.vk.music.logger.MusicLogger
import com.vk.music.stats.i.MusicPlaybackParams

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

    override fun trackPlay(params: MusicPlaybackParams) = log("play", params)

    override fun trackPause(params: MusicPlaybackParams) = log("pause", params)

    /**
     * A skip with no known earlier playback is written as a bare "skip" line, with no params.
     */
    override fun trackSkip(params: MusicPlaybackParams?) = if (params == null) MusicLogger.d("stats", "skip") else log("skip", params)

    override fun trackFinish() = MusicLogger.d("stats", "finish")

    override fun setPlaybackContinued(continued: Boolean) = MusicLogger.d("stats", "continued", continued)

    override fun setBackgroundLimitRemaining(millis: Long) = MusicLogger.d("stats", "background_limit_remaining", millis)

    /**
     * Each value is written with its label, for example "played=" followed by the params'
     * position. The launch context is written only through its source.
     */
    private fun log(event: String, p: MusicPlaybackParams) = MusicLogger.d(
        "stats", event, p.mid, "screen=" + p.getScreenName(), "start=" + p.startTime, "played=" + p.position,
        "section=" + p.section, "context=" + p.launchContext.source
    )
}
