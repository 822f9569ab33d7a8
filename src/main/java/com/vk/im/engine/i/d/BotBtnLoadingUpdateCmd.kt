/*
 * Marks a bot button as waiting for the bot's answer, or clears that mark, then tells the screens
 * to redraw the button's message.
 */
package com.vk.im.engine.i.d

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.cmd.BaseImEngineCmd
import com.vk.im.engine.events.OnMsgUpdateEvent
import com.vk.im.engine.internal.storage.delegates.buttons.ButtonsStorageManager.LoadingButton

/**
 * Shows or takes away the loader of a pressed bot button: the button is kept while the bot's
 * answer (by [eventId]) is awaited. The message that holds the keyboard is announced as updated.
 */
class BotBtnLoadingUpdateCmd(
    private val button: LoadingButton,
    private val loading: Boolean,
    private val eventId: String
) : BaseImEngineCmd<Unit>() {

    override fun onExecute(env: ImEnvironment) {
        val buttons = env.storageManager.buttonsStorage
        // The stored copy carries eventId, so a later call with loading false can remove it by
        // that same id.
        if (loading) buttons.put(button.copy(eventId = eventId)) else buttons.remove(eventId)
        val msgLocalId = button.msgLocalId
        val dialogId = button.dialogId
        // A button that lacks either the message id or the dialog id still changes storage but
        // posts no event.
        if (msgLocalId != null && dialogId != null) env.postEvent(this, OnMsgUpdateEvent(this, dialogId, msgLocalId))
    }
}
