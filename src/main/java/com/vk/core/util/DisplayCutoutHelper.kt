/*
 * A volatile flag, written by update and read by hasCutout on any thread; it stays false until
 * update first runs.
 */
package com.vk.core.util

import android.view.DisplayCutout

/** Whether the screen has a cutout (a notch), as the last full-screen window's insets told. */
object DisplayCutoutHelper {
    @Volatile
    private var hasCutout = false

    fun update(cutout: DisplayCutout?) {
        hasCutout = cutout != null
    }

    fun hasCutout(): Boolean = hasCutout
}
