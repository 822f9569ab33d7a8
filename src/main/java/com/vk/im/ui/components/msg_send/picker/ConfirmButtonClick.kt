/*
 * Click handler that forwards a confirm-button tap to the presenter's send action.
 */
package com.vk.im.ui.components.msg_send.picker

import android.view.View

internal class ConfirmButtonClick(private val callbacks: BottomSheetCallbacks) : (View) -> Unit {
    override fun invoke(v: View) {
        callbacks.picker.presenter.onSendClick()
    }
}
