/*
 * Wraps a no-argument callback as a bottom-sheet click listener, ignoring the clicked index.
 */
package com.vk.im.ui.components.viewcontrollers.popup

import com.vk.core.dialogs.bottomsheet.ModalDialogInterface

internal class CreateChatClickListener(private val onClick: () -> Unit) : ModalDialogInterface.OnClickListener {
    override fun onClick(i: Int) {
        onClick.invoke()
    }
}
