/*
 * Resolves the theme's actionBarSize, following references, and converts that dimension to pixels
 * with the display metrics. Screen.dp(56) is the fallback.
 */
package com.vk.core.util

import android.content.Context
import android.util.TypedValue

object ViewUtils {

    /** The height of the theme's action bar (56 dp when the theme gives none). */
    @JvmStatic
    fun getActionBarHeight(context: Context): Int {
        val value = TypedValue()
        return if (context.theme.resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            TypedValue.complexToDimensionPixelSize(value.data, context.resources.displayMetrics)
        } else {
            Screen.dp(56)
        }
    }
}
