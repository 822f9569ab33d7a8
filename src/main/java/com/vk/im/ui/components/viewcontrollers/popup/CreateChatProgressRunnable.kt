/*
 * Shows a chat-creation progress popup built from the dialogs' context and records it on the
 * dialogs object. Cancelling the popup calls the optional callback.
 */
package com.vk.im.ui.components.viewcontrollers.popup

import com.vk.im.ui.R
private class CreateChatProgressRunnable(
        private val dialogs: DelegateDialogs,
        private val callback: (() -> Unit)?
) : Runnable {
    override fun run() {
        val progress = PopupUtils.showProgress(context = DelegateDialogs.contextOf(dialogs),
                text = R.string.vkim_create_casper_chat_progress,
                onCancel = callback,
                onDismiss = {
                    DelegateDialogs.setProgress(dialogs, null)
                })
        progress.show()
        DelegateDialogs.setChatProgress(dialogs, progress)
    }
}
