/*
 * Finds the stored messages that hold the wall post, by post and owner id, and changes the viewed
 * flag on a copy of each inside one transaction. The events are posted only after the transaction
 * has returned, one per attach that actually changed.
 */
package com.vk.im.engine.commands.attaches

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.cmd.BaseImEngineCmd
import com.vk.im.engine.events.OnAttachUpdateEvent
import com.vk.im.engine.models.attaches.AttachWall
import com.vk.im.engine.models.messages.MsgFromUser

/**
 * Marks a wall post attached to messages as seen (or not) in the stored messages that hold it; each
 * attach that changed is told as updated.
 */
class UpdateAttachWallViewedStatusCmd(private val wall: AttachWall, private val viewed: Boolean) : BaseImEngineCmd<Unit>() {

    override fun onExecute(env: ImEnvironment) {
        val storage = env.storageManager.msgsStorage
        val updated = env.storageManager.runInTransaction {
            storage.findMsgsWithAttach(AttachWall::class.java, wall.postId, wall.ownerId).mapNotNull { msg ->
                val copy = msg.copy() as? MsgFromUser ?: return@mapNotNull null
                val attach = copy.findAttach(wall.localId) as? AttachWall
                // A message whose attach with the wall's local id is missing, or already has the
                // wanted state, is not saved and produces no event.
                if (attach == null || attach.isViewed == viewed) return@mapNotNull null
                attach.isViewed = viewed
                storage.save(copy)
                attach
            }
        }
        updated.forEach { env.postEvent(this, OnAttachUpdateEvent(it, null)) }
    }

    override fun equals(other: Any?) = other is UpdateAttachWallViewedStatusCmd && wall == other.wall && viewed == other.viewed

    override fun hashCode() = 31 * wall.hashCode() + viewed.hashCode()

    override fun toString() = "UpdateAttachWallViewedStatusCmd(wall=${wall.localId}, viewed=$viewed)"
}
