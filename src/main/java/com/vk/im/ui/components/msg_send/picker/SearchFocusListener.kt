/*
 * When the search view gains focus, moves input focus into it, shows the keyboard and expands the
 * sheet; focus loss is ignored.
 */
package com.vk.im.ui.components.msg_send.picker

import android.view.View

internal class SearchFocusListener(private val callbacks: BottomSheetCallbacks) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (hasFocus) {
            (callbacks.picker.searchView)?.focusInput()
            (callbacks.picker.searchView)?.showKeyboard()
            (callbacks.picker.bottomSheet)?.setExpanded(hasFocus)
        }
    }

}
