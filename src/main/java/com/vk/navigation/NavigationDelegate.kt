package com.vk.navigation

import android.app.Activity
import android.os.Bundle
import androidx.fragment.app.Fragment

/**
 * The screen stack of a host activity.
 */
abstract class NavigationDelegate<T : Activity>(val activity: T) {

    /** Shows a new screen of [fragmentClass] with [args] on top of the current one. */
    abstract fun open(fragmentClass: Class<out Fragment>, args: Bundle): Boolean

    abstract fun getCurrentFragment(): Fragment?

    private val dismissed = ArrayList<Dismissed>()

    /** Keeps [d] to be dismissed when another screen is opened. */
    fun registerDismissed(d: Dismissed) {
        if (!dismissed.contains(d)) dismissed.add(d)
    }

    fun unregisterDismissed(d: Dismissed) {
        dismissed.remove(d)
    }

    /** Dismisses the dialogs shown over the screens; the host calls it before opening a screen. */
    fun dismissAll() {
        ArrayList(dismissed).forEach { it.dismiss() }
        dismissed.clear()
    }
}
