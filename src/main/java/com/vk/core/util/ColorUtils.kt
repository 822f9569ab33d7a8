/*
 * Rebuilds a colour from its RGB channels with a new alpha, replacing any alpha it had; 0.5
 * becomes 128, and inputs outside 0..1 clamp to 0..255.
 */
package com.vk.core.util

import android.graphics.Color
import kotlin.math.roundToInt

object ColorUtils {

    /** color with its alpha set to alpha (0..1). */
    @JvmStatic
    fun withAlpha(color: Int, alpha: Float): Int =
        Color.argb((alpha * 255).roundToInt().coerceIn(0, 255), Color.red(color), Color.green(color), Color.blue(color))
}
