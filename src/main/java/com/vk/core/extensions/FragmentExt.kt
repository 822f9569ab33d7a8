/*
 * Sets or clears the light-status-bar flag on a fragment's window, leaving the other system UI
 * flags as they are.
 */
package com.vk.core.extensions

import android.os.Build
import android.view.View
import androidx.fragment.app.Fragment

object FragmentExt {

    /**
     * Sets the status bar of the fragment's window: [lightStatusBar] draws its icons dark, for a
     * light screen behind them.
     */
    @JvmStatic
    fun setupStatusBar(fragment: Fragment, @Suppress("UNUSED_PARAMETER") view: View, lightStatusBar: Boolean) {
        // Nothing happens for a fragment that is not attached to an activity.
        val decor = fragment.activity?.window?.decorView ?: return
        // The light status bar flag exists from API 23; older versions are left unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return
        val flags = decor.systemUiVisibility
        decor.systemUiVisibility = if (lightStatusBar) flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            else flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
    }
}
