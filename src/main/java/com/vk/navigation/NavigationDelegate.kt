/*
 * Base for a host activity's screen stack. Subclasses open screens and report the current one,
 * while this class keeps the dialogs to dismiss and the listeners for their count. Each register,
 * unregister and dismissAll call tells every listener the current size, even when the list did not
 * change.
 */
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

    /** Whether [fragment] is the screen shown now. */
    fun isCurrent(fragment: Fragment): Boolean = getCurrentFragment() === fragment

    /** A screen's own toolbar: the back arrow on a screen stacked above another. */
    open fun setupToolbar(fragment: Fragment, toolbar: androidx.appcompat.widget.Toolbar) {
        // The back arrow is added only when needsNavigationIcon returns true; otherwise the
        // toolbar is left as it is.
        if (com.vtosters.lite.ui.ToolbarHelper.needsNavigationIcon(fragment)) {
            com.vtosters.lite.ViewUtils.setNavigationIcon(toolbar, com.vtosters.lite.R.drawable.ic_arrow_left_28)
        }
    }

    private val dismissed = ArrayList<Dismissed>()
    private val dialogStackListeners = ArrayList<DialogStackChangeListener>()

    /** Keeps [d] to be dismissed when another screen is opened. */
    fun registerDismissed(d: Dismissed) {
        // A duplicate registration is ignored, but listeners are still notified with the unchanged
        // count.
        if (!dismissed.contains(d)) dismissed.add(d)
        notifyDialogStack()
    }

    fun unregisterDismissed(d: Dismissed) {
        dismissed.remove(d)
        notifyDialogStack()
    }

    /** Dismisses the dialogs shown over the screens; the host calls it before opening a screen. */
    fun dismissAll() {
        // A copy is iterated, so a dismiss() that unregisters itself or registers another does not
        // break the loop. The clear afterwards empties the list either way, and listeners then
        // hear 0.
        ArrayList(dismissed).forEach { it.dismiss() }
        dismissed.clear()
        notifyDialogStack()
    }

    /** How many dialogs (the registered ones) are open over the screens. */
    fun getDialogStackSize(): Int = dismissed.size

    fun addDialogStackChangeListener(listener: DialogStackChangeListener) {
        // Duplicates are ignored, so each listener is notified once per change.
        if (!dialogStackListeners.contains(listener)) dialogStackListeners.add(listener)
    }

    fun removeDialogStackChangeListener(listener: DialogStackChangeListener) {
        dialogStackListeners.remove(listener)
    }

    private fun notifyDialogStack() {
        // Iterating a copy lets a listener remove itself while being notified.
        ArrayList(dialogStackListeners).forEach { it.onDialogStackChanged(dismissed.size) }
    }
}
