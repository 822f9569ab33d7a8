package com.vk.im.ui.components.msg_send.picker

import android.view.View

/**
 * Focus loss is ignored. On focus gain, the sheet expands.
 */
internal class ShowOnFocusListener(private val callbacks: BottomSheetCallbacks) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (!hasFocus) return
        callbacks.picker.bottomSheet?.expand()
    }
}
