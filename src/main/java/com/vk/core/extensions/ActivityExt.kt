/*
 * Status bar helpers for an activity's window. setStatusBarStyle sets or clears the
 * light-status-bar flag on the decor view and, for the light style, also paints the bar white.
 * isInMultiWindow reads the activity's multi-window mode.
 */
package com.vk.core.extensions

import android.app.Activity
import android.graphics.Color
import android.view.View

/** Status bar styles: light (white bar, dark icons) and dark (the theme's bar, light icons). */
const val STATUS_BAR_LIGHT = 1
const val STATUS_BAR_DARK = 0

fun Activity.setStatusBarStyle(style: Int) {
    val decor = window.decorView
    if (style == STATUS_BAR_LIGHT) {
        window.statusBarColor = Color.WHITE
        // Or-ing into the current flags keeps every other system UI flag the window already has.
        decor.systemUiVisibility = decor.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    } else {
        decor.systemUiVisibility = decor.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
    }
}

object ActivityExt {
    /** Whether the activity shares the screen with another (split screen, a free window). */
    @JvmStatic
    fun isInMultiWindow(activity: Activity): Boolean = activity.isInMultiWindowMode
}
