/*
 * Shows the yes/cancel question asked before a disappearing chat is created. Only the yes button
 * runs onSubmit, and cancel just closes the popup; nothing is kept, so every call opens a fresh
 * popup.
 */
package com.vk.im.ui.components.viewcontrollers.popup

import android.content.Context
import androidx.annotation.UiThread
import com.vk.core.dialogs.alert.VkAlertDialog
import com.vk.im.ui.R

/** The popups of the disappearing ("casper") chats: the question before one is created. */
@UiThread
class DelegateCasperChatDialogs(private val context: Context) {

    fun showCreateSubmit(onSubmit: () -> Unit) {
        VkAlertDialog.Builder(context)
            .setMessage(R.string.vkim_chat_settings_create_casper_chat)
            .setPositiveButton(R.string.vkim_popup_yes) { _, _ -> onSubmit() }
            .setNegativeButton(R.string.vkim_popup_cancel, null)
            .show()
    }
}
