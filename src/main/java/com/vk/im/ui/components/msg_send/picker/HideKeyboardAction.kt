/*
 * Back action that hides the keyboard from the caption field when it is visible, and always
 * reports the press as consumed.
 */
package com.vk.im.ui.components.msg_send.picker

import com.vk.core.util.KeyboardUtils
import com.vk.core.vc.KeyboardController

internal class HideKeyboardAction(private val callbacks: BottomSheetCallbacks) : () -> Boolean {
    override fun invoke(): Boolean {
        if (KeyboardController.isVisible) {
            KeyboardUtils.hideKeyboard(callbacks.picker.captionView)
        }
        return true
    }

}
