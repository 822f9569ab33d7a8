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

    /** The width in pixels from which a screen counts as wide (600dp). */
    @JvmStatic
    val wideScreenWidth: Int get() = dp(600)

    /** A tablet: the screen's smallest side is at least 600dp. */
    @JvmStatic
    fun isTablet(): Boolean = Resources.getSystem().configuration.smallestScreenWidthDp >= 600

    /** The screen is at least 600dp wide as it is held now. */
    @JvmStatic
    fun isWideScreen(): Boolean = Resources.getSystem().displayMetrics.widthPixels >= wideScreenWidth

    /** The metrics are read on each call, so there is nothing to set up. */
    @JvmStatic
    fun initialize() {}

    /** The screen is narrower than a wide one. */
    @JvmStatic
    fun isCompact(): Boolean = !isWideScreen()
}
