package com.vk.im.engine.commands.attaches

import com.vk.dto.polls.Poll
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.cmd.BaseImEngineCmd
import com.vk.im.engine.events.OnAttachUpdateEvent
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.attaches.AttachPoll
import com.vk.im.engine.models.messages.MsgFromUser

/**
 * A poll changed (the user voted in it): the stored messages that hold it take the new [poll], and each attach
 * that changed is told as updated (the message list shows it so from then on).
 */
class UpdateAttachPollCmd(private val poll: Poll) : BaseImEngineCmd<Unit>() {

    override fun onExecute(env: ImEnvironment) {
        val storage = env.storageManager.msgsStorage
        val updated = ArrayList<Attach>()
        env.storageManager.runInTransaction {
            storage.findMsgsWithAttach(AttachPoll::class.java, poll.id, poll.ownerId).forEach { msg ->
                val copy = msg.copy() as? MsgFromUser ?: return@forEach
                copy.replaceAttaches(true, { it is AttachPoll && it.poll.id == poll.id && it.poll.ownerId == poll.ownerId }) {
                    AttachPoll(it.localId, it.syncState, poll).also { attach -> updated += attach }
                }
                storage.save(copy)
            }
        }
        updated.forEach { env.postEvent(this, OnAttachUpdateEvent(it, null)) }
    }

    override fun toString() = "UpdateAttachPollCmd(poll=${poll.ownerId}_${poll.id})"
}
