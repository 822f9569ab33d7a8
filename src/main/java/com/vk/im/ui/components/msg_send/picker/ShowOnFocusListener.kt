package com.vk.im.ui.components.msg_send.picker

import android.view.View

/**
 * Focus loss is ignored. On focus gain, hideWithKeyboard runs first, then the sheet call.
 */
internal class ShowOnFocusListener(private val callbacks: BottomSheetCallbacks) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (!hasFocus) return
        callbacks.picker.hideWithKeyboard()
        callbacks.picker.bottomSheet?.expand()
    }
}
