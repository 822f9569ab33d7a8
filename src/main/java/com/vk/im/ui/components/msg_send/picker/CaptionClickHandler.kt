/*
 * On every caption change, enables the picker's send button only when its presenter says something
 * can be sent.
 */
package com.vk.im.ui.components.msg_send.picker

/**
 * The caption changed: the send button follows whether the picker has something to send.
 */
internal class CaptionClickHandler(private val callbacks: BottomSheetCallbacks) : (String) -> Unit {
    override fun invoke(text: String) {
        callbacks.picker.sendButton.isEnabled = callbacks.picker.presenter.canSend()
    }
}
