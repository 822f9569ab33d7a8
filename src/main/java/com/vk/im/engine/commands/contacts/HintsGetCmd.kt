/*
 * Applies the same refresh rule as HintDialogsGetCmd. The hint ids without chat peers are then
 * made members, resolved by one ProfilesGetCmd and returned as profiles in hint order.
 */
package com.vk.im.engine.commands.contacts

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.cmd.BaseImEngineCmd
import com.vk.im.engine.commands.etc.ProfilesGetCmd
import com.vk.im.engine.commands.etc.ProfilesInfoGetArgs
import com.vk.im.engine.commands.messages.MsgSearchLoadHintsCmd
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.Profile
import com.vk.im.engine.models.ProfilesIds
import com.vk.im.engine.models.Source
import com.vk.im.engine.utils.isChatPeer

/**
 * The people of the search hints (chats left out), in the hints' order, at most [limit]. Unless
 * [source] is the cache, hints older than ImConfig.searchHintsTtl are loaded first.
 */
class HintsGetCmd(
    private val limit: Int,
    private val source: Source = Source.CACHE,
    private val awaitNetwork: Boolean = false
) : BaseImEngineCmd<List<Profile>>() {

    override fun onExecute(env: ImEnvironment): List<Profile> {
        val search = env.storageManager.searchStorage
        if (source != Source.CACHE && env.currentTime - search.hintsTime > env.config.searchHintsTtl) {
            env.submitCommandDirect(this, MsgSearchLoadHintsCmd())
        }
        // limit is applied before chats are removed, so fewer than limit people may come back;
        // e.g. limit 5 with two chats among the first five hints gives at most 3.
        val ids = search.getHintIds(limit).filter { !isChatPeer(it) }
        if (ids.isEmpty()) return emptyList()
        val peers = ProfilesIds().apply { ids.forEach { addMember(Member(it)) } }
        // CACHE stays CACHE; every other source is narrowed to ACTUAL for the profile lookup.
        val info = env.submitCommandDirect(this, ProfilesGetCmd(ProfilesInfoGetArgs.Builder()
            .setIds(peers).setSource(if (source == Source.CACHE) Source.CACHE else Source.ACTUAL)
            .setAwaitNetwork(awaitNetwork).build()))
        // Ids without a profile in info are dropped rather than returned as null.
        return ids.mapNotNull { info[it] }
    }

    override fun toString() = "HintsGetCmd(limit=$limit, source=$source)"
}
