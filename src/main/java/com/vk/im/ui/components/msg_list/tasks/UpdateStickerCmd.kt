/*
 * Replaces the sticker stored on a user message's sticker attachment and notifies listeners.
 * onExecute skips messages that are not MsgFromUser or whose first attach is not a sticker. It
 * then re-reads the stored message inside a transaction, sets the sticker on its last attach and
 * saves it. Once the transaction block returns, it posts OnMsgUpdateEvent carrying source, the
 * dialog id and the local id.
 */
package com.vk.im.ui.components.msg_list.tasks

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.cmd.BaseImEngineCmd
import com.vk.im.engine.events.OnMsgUpdateEvent
import com.vk.im.engine.models.Sticker
import com.vk.im.engine.models.attaches.AttachSticker
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgFromUser

class UpdateStickerCmd(private val msg: Msg, private val sticker: Sticker, private val source: Any) : BaseImEngineCmd<Unit>() {
    override fun onExecute(env: ImEnvironment) {
        if (msg !is MsgFromUser) return
        if (msg.attachList.first() !is AttachSticker) return
        val msgsStorage = env.storageManager.msgsStorage
        env.storageManager.runInTransaction {
            // Writes onto the message read from storage rather than the passed msg; the casts
            // throw if the stored message or its last attach has another type.
            val storedMsg = msgsStorage.getByLocalId(msg.localId) as MsgFromUser
            (storedMsg.attachList.last() as AttachSticker).sticker = sticker
            msgsStorage.save(storedMsg)
        }
        env.postEvent(this, OnMsgUpdateEvent(source, msg.dialogId, msg.localId))
    }

    /**
     * Equality uses msg and sticker only; source is ignored, so commands that differ only in
     * source compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as UpdateStickerCmd

        if (msg != other.msg) return false
        if (sticker != other.sticker) return false

        return true
    }

    override fun hashCode(): Int {
        var result = msg.hashCode()
        result += 31 * sticker.hashCode()
        return result
    }

    override fun toString(): String {
        return "UpdateStickerCmd(msg=$msg, sticker=$sticker)"
    }
}
