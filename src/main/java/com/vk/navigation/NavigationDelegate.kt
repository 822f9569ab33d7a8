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
}
