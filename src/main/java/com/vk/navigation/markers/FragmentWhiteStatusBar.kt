package com.vk.navigation.markers

import com.vk.core.extensions.STATUS_BAR_LIGHT

/**
 * Marks a screen that the main activity shows with a light status bar.
 */
interface FragmentWhiteStatusBar {
    /** The status bar style the screen asks for (see Activity.setStatusBarStyle). */
    fun getStatusBarStyle(): Int = STATUS_BAR_LIGHT
}
