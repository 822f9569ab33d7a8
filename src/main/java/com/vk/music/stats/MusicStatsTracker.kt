/*
 * Declares the playback, purchase and screen events that the music code reports.
 * MusicStatsTrackerImpl implements it by writing each event to the music log. The playback calls
 * carry MusicPlaybackParams, which describe the track, screen, start time, position and launch
 * context.
 */
package com.vk.music.stats

import com.vk.music.common.MusicPlaybackLaunchContext
import com.vk.music.stats.i.MusicPlaybackParams

/** Receives the music playback and purchase statistics events. */
interface MusicStatsTracker {
    fun trackRestrictionLinkClick()

    /**
     * The launch context's own source is reported next to the screen's source.
     */
    fun trackBuySubscriptionShown(source: String, context: MusicPlaybackLaunchContext)

    fun trackBuySubscriptionAction(source: String, action: String)

    fun trackPurchaseResult(source: String, result: String)

    /**
     * Takes only the source of the screen whose second page was opened.
     */
    fun trackSecondPageSelected(source: String)

    /** A track starts or goes on playing. */
    fun trackPlay(params: MusicPlaybackParams)

    /** Playback of a track stops or pauses: how long it was listened to. */
    fun trackPause(params: MusicPlaybackParams)

    /** The user skips to another track; null when no earlier playback is known. */
    fun trackSkip(params: MusicPlaybackParams?)

    /** A track played to its end. */
    fun trackFinish()

    /** Whether the playback now going on continues an earlier one. */
    fun setPlaybackContinued(continued: Boolean)

    /** What is left of the background listening limit, in ms. */
    fun setBackgroundLimitRemaining(millis: Long)
}
