/*
 * Switches the light-status-bar flag within a view's system UI visibility.
 */
package com.vk.extensions

import android.app.Activity
import android.view.View

/** Dark status bar icons over a light screen ([light]), light ones otherwise, set on [view] (the window's decor). */
fun Activity.setLightStatusBar(view: View, light: Boolean) {
    val flags = view.systemUiVisibility
    // or sets only that bit, and and with its inverse clears only it, so the other flags stay as
    // they were.
    view.systemUiVisibility = if (light) flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR else flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
}
