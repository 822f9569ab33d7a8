/*
 * Hides a dialog's bar in three steps, run in order: the server call, then clearing the stored
 * bar, then an update event that carries the dialog re-read from the cache. Because each step
 * follows the previous one, a server call that throws leaves the stored bar and the listeners
 * untouched.
 */
package com.vk.im.engine.commands.dialogs

import com.vk.api.internal.MethodCall
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.cmd.BaseImEngineCmd
import com.vk.im.engine.events.OnDialogUpdateEvent
import com.vk.im.engine.models.Source

/**
 * Hides the bar over a conversation (messages.hideBar): the server forgets it, the stored dialog
 * loses it, and the dialog's update is announced. True once hidden.
 */
class DialogsBarHideCmd @JvmOverloads constructor(
    private val dialogId: Int,
    private val isAwaitNetwork: Boolean = false,
    private val changerTag: Any? = null
) : BaseImEngineCmd<Boolean>() {

    override fun onExecute(env: ImEnvironment): Boolean {
        val call = MethodCall.Builder()
            .method("messages.hideBar")
            .args("peer_id", dialogId)
            .awaitNetwork(isAwaitNetwork)
            .build()
        env.apiManager.execute(call)
        env.storageManager.dialogsStorage.entryStorageManager.setBar(dialogId, null)
        // The dialog is read from CACHE after setBar, so the event shows it already without the
        // bar.
        env.postEvent(changerTag, OnDialogUpdateEvent(changerTag, env.submitCommandDirect(this, DialogsGetByIdCmd(dialogId, Source.CACHE))))
        return true
    }

    /**
     * Equality ignores isAwaitNetwork, and hashing only dialogId keeps the hashes of equal
     * commands equal.
     */
    override fun equals(other: Any?) = other is DialogsBarHideCmd && other.dialogId == dialogId && other.changerTag == changerTag

    override fun hashCode() = dialogId

    override fun toString() = "DialogsBarHideCmd(dialogId=$dialogId)"
}
