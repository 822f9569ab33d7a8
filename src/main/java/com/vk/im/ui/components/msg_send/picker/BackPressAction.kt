/*
 * Handles back presses in stages: a non-empty search query is cleared first, a visible keyboard is
 * hidden with dismissal posted 300 ms later, and otherwise the preview is hidden and the sheet
 * dismissed.
 */
package com.vk.im.ui.components.msg_send.picker

import android.view.View
import com.vk.core.util.KeyboardUtils
import com.vk.core.vc.KeyboardController

internal class BackPressAction(val callbacks: BottomSheetCallbacks) : () -> Boolean {
    override fun invoke(): Boolean {
        val query = callbacks.picker.searchView?.getQuery()
        when {
            query != "" -> callbacks.picker.searchView?.setQuery("")
            KeyboardController.isVisible -> {
                KeyboardUtils.hideKeyboard(callbacks.picker.searchView)
                callbacks.picker.mainHandler.postDelayed(HideDelayedRunnable(this), 300)
            }
            else -> {
                callbacks.picker.previewView?.visibility = View.INVISIBLE
                callbacks.picker.bottomSheet?.dismiss()
            }
        }
        // Every branch consumes the press.
        return true
    }
}
