/*
 * Loads groups by id by handing them to the shared profiles command, which picks cache or network
 * according to the source. Only the groups part of that command's result is returned.
 */
package com.vk.im.engine.commands.groups

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.cmd.BaseImEngineCmd
import com.vk.im.engine.commands.etc.ProfilesGetCmd
import com.vk.im.engine.commands.etc.ProfilesInfoGetArgs
import com.vk.im.engine.models.EntityIntMap
import com.vk.im.engine.models.ProfilesIds
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.groups.Group
import com.vk.im.engine.utils.collection.IntCollection

/**
 * Groups by id from the cache and/or the network as [source] says (through [ProfilesGetCmd]).
 */
class GroupsGetByIdCmd(private val ids: IntCollection, private val source: Source) : BaseImEngineCmd<EntityIntMap<Group>>() {

    override fun onExecute(env: ImEnvironment): EntityIntMap<Group> {
        // Only the groups set is filled, so the profiles command is asked for no users.
        val profilesIds = ProfilesIds().apply { groups.addAll(ids) }
        return env.submitCommandDirect(this, ProfilesGetCmd(ProfilesInfoGetArgs(profilesIds, source))).groups
    }
}
