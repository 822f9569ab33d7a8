/*
 * Stores a dialog width that reaches the window, always at full height, only when updateDialogSize
 * runs.
 */
package com.vtosters.lite

import android.view.WindowManager

/** An activity shown as a dialog window on tablets; its width is set by the screen it holds. */
open class TabletDialogActivity : VKActivity() {
    private var dialogWidth = WindowManager.LayoutParams.MATCH_PARENT

    fun setDialogWidth(width: Int) {
        // Any width of 0 or less, such as WRAP_CONTENT (-2), falls back to MATCH_PARENT.
        dialogWidth = if (width > 0) width else WindowManager.LayoutParams.MATCH_PARENT
    }

    fun updateDialogSize() {
        window.setLayout(dialogWidth, WindowManager.LayoutParams.MATCH_PARENT)
    }
}
