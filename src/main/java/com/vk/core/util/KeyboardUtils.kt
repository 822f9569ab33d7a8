/*
 * Opens and closes the soft keyboard through the InputMethodManager, and sets how a window's
 * layout reacts to it. Showing needs focus first, since the keyboard serves the focused view;
 * hiding goes by a view's window token.
 */
package com.vk.core.util

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

object KeyboardUtils {

    /** Focuses the view and opens the soft keyboard for it (nothing for null). */
    @JvmStatic
    fun showKeyboard(view: View?) {
        view ?: return
        // Focus must come before showSoftInput, which acts on the view holding input focus;
        // SHOW_IMPLICIT leaves the system free to decline.
        view.requestFocus()
        (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
            ?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    /** The soft-input mode of a screen that keeps its layout while the keyboard shows. */
    @JvmStatic
    fun setupSoftInput(window: android.view.Window) {
        // setSoftInputMode replaces the whole mode, so any state flags set on the window are
        // cleared as well.
        window.setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
    }

    /** Back to the mode the screens resize in. */
    @JvmStatic
    fun resetSoftInput(window: android.view.Window) {
        // As above, the whole mode is replaced.
        window.setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
    }

    /** Closes the soft keyboard of the activity's focused view. */
    @JvmStatic
    fun hideKeyboard(context: Context?) {
        // Works only with an Activity context; a wrapped context, or an activity with nothing
        // focused, returns without doing anything.
        val activity = context as? android.app.Activity ?: return
        val view = activity.currentFocus ?: return
        (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
            ?.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /** Closes the soft keyboard that [view] has open (nothing for null). */
    @JvmStatic
    fun hideKeyboard(view: View?) {
        view ?: return
        (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
            ?.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
