package com.vk.core.util

import android.content.res.Resources
import kotlin.math.roundToInt

/** Screen metrics. */
object Screen {

    /** dp in pixels of this screen, rounded. */
    @JvmStatic
    fun dp(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density).roundToInt()

    @JvmStatic
    fun dp(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density).roundToInt()

    /** dp in pixels of this screen, not rounded. */
    @JvmStatic
    fun dpFloat(dp: Float): Float = dp * Resources.getSystem().displayMetrics.density
}
