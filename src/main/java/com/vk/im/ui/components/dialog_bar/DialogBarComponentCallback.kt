package com.vk.im.ui.components.dialog_bar

import com.vk.im.engine.models.dialogs.ConversationBar

/** What [DialogBarComponent] tells the screen that holds it: the bar's state and its buttons. */
interface DialogBarComponentCallback {
    /** A button other than a callback was tapped (by its id). */
    fun onButtonClick(id: String)

    /** The bar is loaded anew: none is known until it is. */
    fun onLoadInitStarted() {}

    /** The first load is done: the bar (null: the dialog has none, or the load failed). */
    fun onBarInitialized(bar: ConversationBar?)

    /** The bar changed (null: it is gone). */
    fun onBarUpdated(bar: ConversationBar?)
}
