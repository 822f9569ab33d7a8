/*
 * An activity base that keeps a flag and the window's soft-input mode in step: enabled means
 * ADJUST_UNSPECIFIED and disabled means ADJUST_RESIZE.
 */
package com.vtosters.lite

import androidx.appcompat.app.AppCompatActivity

/** The base of the app's activities: pages such as the purchase screens open only over one. */
open class VKActivity : AppCompatActivity() {
    /** False while a screen lays itself out edge to edge (the composer); the window then resizes with the keyboard. */
    var isDefaultLayoutEnabled = true
        /**
         * The setter is private, so only setDefaultLayoutEnabled changes the flag, and it changes
         * the window mode at the same time.
         */
        private set

    fun setDefaultLayoutEnabled(enabled: Boolean) {
        isDefaultLayoutEnabled = enabled
        window.setSoftInputMode(if (enabled) android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_UNSPECIFIED
            else android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
    }
}
