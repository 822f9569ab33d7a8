/*
 * The command first refreshes stale hints through MsgSearchLoadHintsCmd, then reads up to limit
 * hint peer ids from search storage and hands them to loadDialogs. loadDialogs, shared with
 * RecentDialogsGetCmd, fetches the dialogs and the profiles of non-chat peers as two nested
 * commands. It keeps the order of the ids it was given and drops ids whose dialog did not come
 * back.
 */
package com.vk.im.engine.commands.contacts

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.cmd.BaseImEngineCmd
import com.vk.im.engine.commands.dialogs.DialogsGetByIdArgs
import com.vk.im.engine.commands.dialogs.DialogsGetByIdCmd
import com.vk.im.engine.commands.etc.ProfilesGetCmd
import com.vk.im.engine.commands.etc.ProfilesInfoGetArgs
import com.vk.im.engine.commands.messages.MsgSearchLoadHintsCmd
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.ProfilesIds
import com.vk.im.engine.models.ProfilesInfo
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.utils.collection.IntArrayList
import com.vk.im.engine.utils.isChatPeer

/**
 * The dialogs of the search hints, in the hints' order, at most [limit], with their profiles.
 * Unless [source] is the cache, hints older than ImConfig.searchHintsTtl are loaded first.
 */
class HintDialogsGetCmd(
    private val limit: Int,
    private val source: Source = Source.CACHE,
    private val awaitNetwork: Boolean = false
) : BaseImEngineCmd<HintDialogsGetCmd.Result>() {

    override fun onExecute(env: ImEnvironment): Result {
        val search = env.storageManager.searchStorage
        // Staleness is now minus hintsTime compared with the TTL; the test is strictly greater, so
        // an age exactly equal to the TTL still counts as fresh.
        if (source != Source.CACHE && env.currentTime - search.hintsTime > env.config.searchHintsTtl) {
            env.submitCommandDirect(this, MsgSearchLoadHintsCmd())
        }
        // Hint ids are read after the optional reload, so a refreshed list is used in the same
        // run.
        return loadDialogs(env, this, search.getHintIds(limit), awaitNetwork).let { Result(it.first, it.second) }
    }

    data class Result(val dialogs: List<Dialog>, val profiles: ProfilesInfo)

    override fun toString() = "HintDialogsGetCmd(limit=$limit, source=$source)"
}

/** The dialogs of [ids] (stored, else from the server), in that order, and the profiles of their peers. */
internal fun loadDialogs(env: ImEnvironment, cmd: Any, ids: List<Int>, awaitNetwork: Boolean): Pair<List<Dialog>, ProfilesInfo> {
    // Empty ids skip both nested commands and yield an empty list with empty profiles.
    if (ids.isEmpty()) return Pair(emptyList(), ProfilesInfo())
    // Dialogs are asked with ACTUAL whatever the caller's source, so even a CACHE caller may get
    // dialogs loaded from the server.
    val dialogs = env.submitCommandDirect(cmd, DialogsGetByIdCmd(
        DialogsGetByIdArgs(IntArrayList(ids), Source.ACTUAL, awaitNetwork)))
    // Chat peers are filtered out, so only non-chat ids are looked up as members.
    val peers = ProfilesIds().apply { ids.filter { !isChatPeer(it) }.forEach { addMember(Member(it)) } }
    val profiles = env.submitCommandDirect(cmd, ProfilesGetCmd(ProfilesInfoGetArgs.Builder()
        .setIds(peers).setSource(Source.ACTUAL).setAwaitNetwork(awaitNetwork).build()))
    // Order follows ids, not the map; e.g. ids [5, 2, 9] with dialog 2 not returned give [dialog
    // 5, dialog 9].
    return Pair(ids.mapNotNull { dialogs.cached.get(it) }, profiles)
}
