/*
 * Converts dp to whole pixels using the screen density, rounding to the nearest pixel.
 */
package com.vk.extensions

import android.content.res.Resources
import kotlin.math.roundToInt

object ResourcesExt {
    /** [dp] density-independent pixels in whole pixels of [resources]' screen. */
    @JvmStatic
    fun dpToPx(resources: Resources, dp: Float): Int = (dp * resources.displayMetrics.density).roundToInt()
}

/** [dp] density-independent pixels in whole pixels of this screen. */
fun Resources.dpToPx(dp: Float): Int = ResourcesExt.dpToPx(this, dp)

/**
 * The Int form converts to Float and goes through the same rounding.
 */
fun Resources.dpToPx(dp: Int): Int = ResourcesExt.dpToPx(this, dp.toFloat())
