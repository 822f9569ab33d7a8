/*
 * Looks up the stored message that holds the attach, then runs two nested cache-only commands
 * directly, with itself as cause: one for the dialog and one for the profiles the message refers
 * to. Everything runs on the calling thread, with no server request of its own.
 */
package com.vk.im.engine.commands.attaches

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.cmd.BaseImEngineCmd
import com.vk.im.engine.commands.dialogs.DialogsGetByIdCmd
import com.vk.im.engine.commands.etc.ProfilesGetCmd
import com.vk.im.engine.commands.etc.ProfilesInfoGetArgs
import com.vk.im.engine.models.EntityValue
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.attaches.AttachRelatedEntities
import com.vk.im.engine.utils.membertype.MsgRelatedProfilesFinder

/**
 * What a stored attachment (its local id, e.g. the voice message the player plays) belongs to:
 * its message, the message's dialog and the profiles they name, from the cache. An attachment no
 * stored message holds gives empty entities.
 */
class FindAttachRelatedEntitiesCmd(private val attachLocalId: Int) : BaseImEngineCmd<AttachRelatedEntities>() {

    override fun onExecute(env: ImEnvironment): AttachRelatedEntities {
        // A missing message returns empty entities at once, before any nested command runs.
        val msg = env.storageManager.msgsStorage.getByAttachLocalId(attachLocalId) ?: return AttachRelatedEntities()
        // With Source.CACHE the dialog comes from what is stored, and the entity for the message's
        // dialog id is taken from the returned collection.
        val dialog = env.submitCommandDirect(this, DialogsGetByIdCmd(msg.dialogId, Source.CACHE)).getEntity(msg.dialogId)
        val ids = MsgRelatedProfilesFinder.find(msg)
        // The profile ids come from the message as MsgRelatedProfilesFinder reads it, and they are
        // also fetched with Source.CACHE.
        val profiles = env.submitCommandDirect(this, ProfilesGetCmd(ProfilesInfoGetArgs.Builder().setIds(ids).setSource(Source.CACHE).build()))
        return AttachRelatedEntities(dialog, EntityValue(msg), profiles)
    }

    override fun equals(other: Any?) = other is FindAttachRelatedEntitiesCmd && other.attachLocalId == attachLocalId

    override fun hashCode() = attachLocalId

    override fun toString() = "FindAttachRelatedEntitiesCmd(attachLocalId=$attachLocalId)"
}
