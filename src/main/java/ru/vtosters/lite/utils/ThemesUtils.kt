/*
 * Writes the color straight to the window's navigation bar.
 */
package ru.vtosters.lite.utils

import android.view.Window

/** The app's theme helpers for windows. */
object ThemesUtils {
    @JvmStatic
    fun setNavbarColor(window: Window, color: Int) {
        window.navigationBarColor = color
    }
}
