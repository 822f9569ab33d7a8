/*
 * Marks a voice message as listened to, locally first and then on the server through a background
 * job. Nothing happens when DNRPrefs.getVoiceListened() is on, when the id does not resolve to a
 * MsgFromUser, or when the message is outgoing, expired or carries no audio message. Otherwise the
 * listened flag is stored and an update event is posted for the message before
 * MsgMarkAsListenedJob is submitted.
 */
package com.vk.im.engine.commands.messages

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.cmd.BaseImEngineCmd
import com.vk.im.engine.events.OnMsgUpdateEvent
import com.vk.im.engine.internal.jobs.msg.MsgMarkAsListenedJob
import com.vk.im.engine.models.messages.MsgFromUser
import ru.vtosters.lite.dnr.DNRPrefs

data class MsgMarkAsListenedViaBgCmd(
    val attachLocalId: Int,
    val changerTag: Any?
) : BaseImEngineCmd<Unit>() {

    override fun onExecute(env: ImEnvironment): Unit {
        markAsListened(env)
    }

    fun markAsListened(env: ImEnvironment) {
        if(DNRPrefs.getVoiceListened()) return
        val msgsStorage = env.storageManager.msgsStorage
        // attachLocalId is looked up as a message local id; any other message type ends the
        // command.
        val msg = msgsStorage.getByLocalId(attachLocalId) as? MsgFromUser ?: return
        val isAlreadyListened = msg.isOutgoing || msg.isExpired || !msg.hasAudioMsg()
        if (isAlreadyListened) {
            return
        }

        msgsStorage.setListened(msg.localId, true)
        env.postEvent(this, OnMsgUpdateEvent(changerTag, msg.dialogId, msg.localId))

        val task = MsgMarkAsListenedJob(msg.localId)
        env.jobManager.submit(task)
    }
}
