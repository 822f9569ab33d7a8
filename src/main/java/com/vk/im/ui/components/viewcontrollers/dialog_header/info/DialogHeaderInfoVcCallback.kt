package com.vk.im.ui.components.viewcontrollers.dialog_header.info

/** What the chat header's info view reports to its component. */
interface DialogHeaderInfoVcCallback {
    /** The header (name and status) was tapped. */
    fun onInfoClick()
}
