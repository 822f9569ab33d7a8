package com.vk.im.ui.components.viewcontrollers.dialog_bar

import com.vk.im.engine.models.dialogs.ConversationBar

/** What the bar over a conversation ([DialogBarVc]) tells its owner. */
interface DialogBarVcCallback {
    /** The progress of hiding the bar was closed by the user: the hide is no longer awaited. */
    fun onCloseClick()

    /** A callback button was tapped: its value goes to the server. */
    fun onTextClick(callback: String)

    /** Any other button was tapped (a link, a primary or secondary action): its id and type. */
    fun onBarButtonClick(text: String?, buttonType: ConversationBar.ButtonType)

    /** The progress of a callback was closed by the user: the callback is no longer awaited. */
    fun onRetry()

    /** The bar's close (the cross) was tapped: the bar goes, for good. */
    fun onInvalidate()
}
