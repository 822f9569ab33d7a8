/*
 * Turns player progress into "video_ad_play" statistics events. onProgress compares each new
 * position with the one kept in lastPosition. When a fixed threshold or a share of the duration is
 * crossed, it calls trackPlay, which fills a Bundle from the analytics data, params and
 * positionProvider and sends it through statisticsBridge.
 */
package com.vk.libvideo.ad

import android.annotation.SuppressLint
import android.os.Bundle
import com.vk.bridges.statisticsBridge
import com.vk.core.extensions.orUnknown
import com.vk.dto.common.AdSection
import java.util.Locale
import java.util.UUID

class VideoAdTracker(
    private val analytics: AdAnalyticsData,
    private val params: Map<String, String>,
    private val positionProvider: () -> Pair<Int, Int>
) {

    private var lastPosition: Int = 0

    private fun toSeconds(pair: Pair<Int, Int>) = Pair(pair.first / 1000, pair.second / 1000)

    /**
     * Truncates toward zero: 30 scaled by 0.95 is 28.5, giving 28.
     */
    private fun Int.scaleByFraction(f: Float) = (this * f).toInt()

    fun onProgress(position: Int, section: AdSection?, duration: Int) {
        // A repeated position reports nothing, so a milestone is not sent again while the position
        // stands still.
        if (position == lastPosition) return
        // Only the first match fires per call: going from 0 to 12 reports banner_start but not
        // banner_3s or banner_10s.
        when {
            lastPosition <= 0 && position >= 0 -> "banner_start"
            lastPosition <= 3 && position > 3 -> "banner_3s"
            lastPosition <= 10 && position > 10 -> "banner_10s"
            else -> null
        }?.let { trackPlay(it, section) }

        // With duration 40 the marks are 10, 20, 30 and 38, so moving from 9 to 11 reports
        // banner_25.
        val duration25 = duration.scaleByFraction(0.25f)
        val duration50 = duration.scaleByFraction(0.50f)
        val duration75 = duration.scaleByFraction(0.75f)
        val duration95 = duration.scaleByFraction(0.95f)
        when {
            lastPosition <= duration25 && position > duration25 -> "banner_25"
            lastPosition <= duration50 && position > duration50 -> "banner_50"
            lastPosition <= duration75 && position > duration75 -> "banner_75"
            lastPosition <= duration95 && position > duration95 -> "banner_95"
            else -> null
        }?.let { trackPlay(it, section) }

        // Requires an exact match, so a position that skips past duration does not report
        // banner_100.
        if (position == duration) {
            trackPlay("banner_100", section)
        }
        lastPosition = position
    }

    @SuppressLint("DefaultLocale")
    fun trackPlay(type: String, section: AdSection?) {
        val stats = Bundle()
        val position = toSeconds(positionProvider.invoke())
        // A negative second value leaves both duration and ad_position out of the event.
        if (position.second >= 0) {
            stats.putInt("duration", position.first)
            stats.putInt("ad_position", position.second)
        }
        stats.putString("params", params.toString())
        stats.putString("type", type)
        stats.putInt("user_id", analytics.userId)
        stats.putLong("ts", System.currentTimeMillis())
        stats.putString("video_id", analytics.videoId)
        // Every event gets a new random guid and its own timestamp.
        stats.putString("guid", UUID.randomUUID().toString())
        stats.putString("ref", analytics.ref.orUnknown())
        stats.putString("context", analytics.context.orUnknown())
        stats.putString("player_type", analytics.playerType.toString().lowercase(Locale.getDefault()))
        section?.let { stats.putString("ad_type", it.name.lowercase(Locale.getDefault())) }
        statisticsBridge().sendEvent("video_ad_play", stats)
    }
}
