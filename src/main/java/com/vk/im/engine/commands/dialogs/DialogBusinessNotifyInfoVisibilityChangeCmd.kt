/*
 * The flag is written through the dialogs entry storage, which reports whether it changed. Only
 * then is the dialog reread from cache and posted in OnDialogUpdateEvent, so setting the current
 * value again posts nothing and returns false.
 */
package com.vk.im.engine.commands.dialogs

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.cmd.BaseImEngineCmd
import com.vk.im.engine.events.OnDialogUpdateEvent
import com.vk.im.engine.models.Source

/**
 * Shows or hides the business notifications' strip of a dialog on this device: the stored dialog
 * keeps the choice (the dialog merge keeps it hidden until the server tells of a newer
 * notification), and the dialog's update is announced. True when the flag changed.
 */
class DialogBusinessNotifyInfoVisibilityChangeCmd @JvmOverloads constructor(
    private val dialogId: Int,
    private val isVisible: Boolean,
    private val changerTag: Any? = null
) : BaseImEngineCmd<Boolean>() {

    override fun onExecute(env: ImEnvironment): Boolean {
        val changed = env.storageManager.dialogsStorage.entryStorageManager.setBusinessNotifyInfoVisible(dialogId, isVisible)
        if (changed) {
            // The event carries the dialog as just stored, read with CACHE; changerTag serves both
            // as the event's sender and inside the event.
            env.postEvent(changerTag, OnDialogUpdateEvent(changerTag, env.submitCommandDirect(this, DialogsGetByIdCmd(dialogId, Source.CACHE))))
        }
        return changed
    }

    override fun equals(other: Any?) = other is DialogBusinessNotifyInfoVisibilityChangeCmd &&
        other.dialogId == dialogId && other.isVisible == isVisible && other.changerTag == changerTag

    /**
     * Leaves out changerTag, which equals compares, so equal commands hash alike; e.g. dialog 7
     * shown hashes to 218.
     */
    override fun hashCode() = 31 * dialogId + if (isVisible) 1 else 0

    override fun toString() = "DialogBusinessNotifyInfoVisibilityChangeCmd(dialogId=$dialogId, isVisible=$isVisible)"
}
