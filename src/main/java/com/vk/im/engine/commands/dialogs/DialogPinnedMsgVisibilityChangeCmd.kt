/*
 * Reads the stored dialog and returns false without writing when the dialog is missing, has no
 * pinned message, or already has the asked visibility. Otherwise it rewrites the same pinned
 * message with the new flag and posts the reread dialog.
 */
package com.vk.im.engine.commands.dialogs

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.cmd.BaseImEngineCmd
import com.vk.im.engine.events.OnDialogUpdateEvent
import com.vk.im.engine.models.Source

/**
 * Shows or hides a dialog's pinned message in its chat on this device (the pin stays on the
 * server); the stored dialog keeps the choice until another message is pinned, and the dialog's
 * update is announced. True when the flag changed.
 */
class DialogPinnedMsgVisibilityChangeCmd @JvmOverloads constructor(
    private val dialogId: Int,
    private val isVisible: Boolean,
    private val changerTag: Any? = null
) : BaseImEngineCmd<Boolean>() {

    override fun onExecute(env: ImEnvironment): Boolean {
        val storage = env.storageManager.dialogsStorage.entryStorageManager
        // Nothing is fetched from the server: a dialog that is not stored just yields false.
        val dialog = storage.getById(dialogId) ?: return false
        if (dialog.pinnedMsg == null || dialog.isPinnedMsgVisible == isVisible) return false
        // The current pinned message is passed back unchanged, since this setter writes message
        // and flag as a pair.
        storage.setPinnedMsgWithVisibility(dialogId, dialog.pinnedMsg, isVisible)
        env.postEvent(changerTag, OnDialogUpdateEvent(changerTag, env.submitCommandDirect(this, DialogsGetByIdCmd(dialogId, Source.CACHE))))
        return true
    }

    override fun equals(other: Any?) = other is DialogPinnedMsgVisibilityChangeCmd &&
        other.dialogId == dialogId && other.isVisible == isVisible && other.changerTag == changerTag

    /**
     * changerTag is left out; e.g. dialog 3 hidden hashes to 93.
     */
    override fun hashCode() = 31 * dialogId + if (isVisible) 1 else 0

    override fun toString() = "DialogPinnedMsgVisibilityChangeCmd(dialogId=$dialogId, isVisible=$isVisible)"
}
