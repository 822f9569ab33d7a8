/*
 * Click handler that passes a send-button tap to the presenter's onSendClick.
 */
package com.vk.im.ui.components.msg_send.picker

import android.view.View

internal class SendButtonClick(private val callbacks: BottomSheetCallbacks) : (View) -> Unit {
    override fun invoke(v: View) {
        callbacks.picker.presenter.onSendClick()
    }

}
