/*
 * On long press, hands the send button to the presenter's onAttachView and reports the event
 * consumed.
 */
package com.vk.im.ui.components.msg_send.picker

import android.view.View

internal class SendButtonLongClick(private val callbacks: BottomSheetCallbacks) : (View) -> Boolean {
    override fun invoke(v: View): Boolean {
        callbacks.picker.presenter.onAttachView(callbacks.picker.sendButton)
        return true
    }
}
