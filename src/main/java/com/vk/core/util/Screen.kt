/*
 * Converts dp and sp to pixels and answers layout questions about the screen. Most methods read
 * Resources.getSystem() metrics, which describe the whole display and not a window; the context
 * overloads read that context's resources instead. Values are read on every call, so a rotation
 * shows at once.
 */
package com.vk.core.util

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Point
import android.view.WindowManager
import kotlin.math.roundToInt

/** Screen metrics. */
object Screen {

    /** dp in pixels of this screen, rounded. */
    @JvmStatic
    fun dp(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density).roundToInt()

    /**
     * Rounds to the nearest pixel: 1.5dp at density 2.625 is 3.9375, so 4 px.
     */
    @JvmStatic
    fun dp(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density).roundToInt()

    /** [sp] scaled pixels in pixels (as text sizes are given). */
    @JvmStatic
    fun sp(sp: Int): Float = sp * Resources.getSystem().displayMetrics.scaledDensity

    /** [dp] in pixels. */
    @JvmStatic
    fun toPx(dp: Float): Int = dp(dp)

    /** Pixels in one dp of this screen. */
    @JvmStatic
    fun density(): Float = Resources.getSystem().displayMetrics.density

    /** The display's size in pixels (the real size, with the system bars). */
    @JvmStatic
    fun getDisplaySize(context: Context): Point {
        // getRealSize on the default display counts the system bars, so the result can exceed
        // width() and height().
        val point = Point()
        (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getRealSize(point)
        return point
    }

    /**
     * The width of the whole display in pixels, for its current orientation.
     */
    @JvmStatic
    fun width(): Int = Resources.getSystem().displayMetrics.widthPixels

    /** The width of the context's display in pixels. */
    @JvmStatic
    fun width(context: Context): Int = context.resources.displayMetrics.widthPixels

    /**
     * The height of the whole display in pixels, for its current orientation.
     */
    @JvmStatic
    fun height(): Int = Resources.getSystem().displayMetrics.heightPixels

    /** The same as [width]. */
    @JvmStatic
    fun screenWidth(): Int = width()

    /**
     * Compares with LANDSCAPE only, and isPortrait is its negation, so an undefined orientation
     * counts as portrait.
     */
    @JvmStatic
    fun isLandscape(context: Context): Boolean =
        context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    /** The widest a content column grows on large screens: 600dp. */
    @JvmStatic
    fun maxContentWidth(): Int = dp(600)


    /** The width in pixels from which a screen counts as wide (600dp). */
    @JvmStatic
    val wideScreenWidth: Int get() = dp(600)

    /** A tablet: the screen's smallest side is at least 600dp. */
    @JvmStatic
    fun isTablet(): Boolean = Resources.getSystem().configuration.smallestScreenWidthDp >= 600

    /**
     * Reads the context's configuration, which can differ from the system one, for example in
     * multi-window mode.
     */
    @JvmStatic
    fun isTablet(context: Context): Boolean = context.resources.configuration.smallestScreenWidthDp >= 600

    /** Whether a screen may follow the keyboard's height with its layout: in portrait. */
    @JvmStatic
    fun allowsKeyboardShift(activity: android.app.Activity): Boolean = isPortrait(activity)

    /** In multi-window mode the window's visible frame is not the display's: the keyboard's height can't be told. */
    @JvmStatic
    fun blocksKeyboardShift(activity: android.app.Activity): Boolean =
        android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N && activity.isInMultiWindowMode

    /** The context's display is taller than wide. */
    @JvmStatic
    fun isPortrait(context: Context): Boolean = context.resources.configuration.orientation != android.content.res.Configuration.ORIENTATION_LANDSCAPE

    /**
     * Same as width().
     */
    @JvmStatic
    fun getDisplayWidth(): Int = width()

    /** The screen is at least 600dp wide as it is held now. */
    @JvmStatic
    fun isWideScreen(): Boolean = Resources.getSystem().displayMetrics.widthPixels >= wideScreenWidth

    /** The metrics are read on each call, so there is nothing to set up. */
    @JvmStatic
    fun initialize() {}

    /** The screen is narrower than a wide one. */
    @JvmStatic
    fun isCompact(): Boolean = !isWideScreen()
    /** dp in pixels of this screen, not rounded. */
    @JvmStatic
    fun dpFloat(dp: Float): Float = dp * Resources.getSystem().displayMetrics.density

    /**
     * Converts to float first, so 3dp at density 2.75 gives 8.25, with no rounding.
     */
    @JvmStatic
    fun dpFloat(dp: Int): Float = dpFloat(dp.toFloat())

    /** dp in whole pixels. */
    @JvmStatic
    fun dpInt(dp: Int): Int = dp(dp)
}
