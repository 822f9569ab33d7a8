/*
 * Converts between video sizes, quality codes, labels and playback speeds. Quality codes 2 to 8
 * come from a size table in ascending order. qualityForSize picks the smallest entry that contains
 * a given size, and qualityForDisplay feeds it the screen size. qualityLabel and qualityFromValue
 * turn codes back into text or dimensions. Speeds map to string resources in one direction and are
 * read from view ids in the other.
 */
package com.vk.media.player

import android.content.Context
import androidx.annotation.IdRes
import kotlin.math.max
import kotlin.math.min

class PlayerTypes private constructor() {
    companion object {
        @JvmField
        val instance = PlayerTypes()

        /**
         * Entries are ordered by ascending size, and qualityForSize relies on this order.
         */
        private enum class QUALITIES(val width: Int, val height: Int, val value: Int) {
            P240(320, 240, 2),
            P360(640, 360, 3),
            P480(854, 480, 4),
            P720(1280, 720, 5),
            P1080(1920, 1080, 6),
            P1440(2560, 1440, 7),
            P2160(3840, 2160, 8),
        }

        @JvmStatic
        fun qualityForSize(width: Int, height: Int): Int {
            for (quality in QUALITIES.values()) {
                // Example: 1300x700 is wider than 1280, so P1080 (6) is returned; anything larger
                // than 3840x2160 falls through to -1.
                if (width <= quality.width && height <= quality.height) {
                    return quality.value
                }
            }
            return -1
        }

        @JvmStatic
        fun qualityForDisplay(context: Context): Int {
            val displayMetrics = context.resources.displayMetrics
            // The longer side is treated as width so orientation does not matter: a 1080x2340
            // portrait screen becomes 2340x1080 and maps to P1440 (7).
            val widthMax = max(displayMetrics.widthPixels, displayMetrics.heightPixels)
            val heightMax = min(displayMetrics.widthPixels, displayMetrics.heightPixels)
            return qualityForSize(widthMax, heightMax)
        }

        @JvmStatic
        fun speedToResId(player: ExoPlayerBase): Int {
            var speedResId = R.string.video_playback_speed_normal
            // Matches exact float values; any other speed falls back to the normal label.
            when (player.getPlaybackSpeed()) {
                0.25F -> speedResId = R.string.video_playback_speed_025
                0.5F -> speedResId = R.string.video_playback_speed_050
                0.75F -> speedResId = R.string.video_playback_speed_075
                1.25F -> speedResId = R.string.video_playback_speed_125
                1.5F -> speedResId = R.string.video_playback_speed_150
                2F -> speedResId = R.string.video_playback_speed_200
            }
            return speedResId
        }

        /**
         * Keyed by view ids, not the string ids that speedToResId returns; an unmatched id gives
         * 0F.
         */
        @JvmStatic
        fun resIdToSpeed(@IdRes speedResId: Int): Float {
            when (speedResId) {
                R.id.video_playback_speed_025 -> return 0.25F
                R.id.video_playback_speed_050 -> return 0.5F
                R.id.video_playback_speed_075 -> return 0.75F
                R.id.video_playback_speed_normal -> return 1F
                R.id.video_playback_speed_125 -> return 1.25F
                R.id.video_playback_speed_150 -> return 1.5F
                R.id.video_playback_speed_200 -> return 2F
            }
            return 0F
        }

        /**
         * The -1 from qualityForSize has no label here and yields "unknown".
         */
        @JvmStatic
        fun qualityLabel(value: Int) = when (value) {
            -2 -> "auto"
            2 -> "240"
            3 -> "360"
            4 -> "480"
            5 -> "720"
            6 -> "1080"
            7 -> "1440"
            8 -> "2160"
            -3 -> "rtmp"
            else -> "unknown"
        }
    }

    /**
     * Returns the width and height of the matching entry, or (0, 0) for codes outside 2 to 8.
     */
    fun qualityFromValue(value: Int): Pair<Int, Int> {
        for (quality in QUALITIES.values()) {
            if (quality.value == value) {
                return Pair(quality.width, quality.height)
            }
        }
        return Pair(0, 0)
    }
}
