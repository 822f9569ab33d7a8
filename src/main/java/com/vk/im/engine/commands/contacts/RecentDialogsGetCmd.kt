/*
 * Asks DialogsHistoryGetCmd for the first limit dialogs of the MAIN filter, starting from the
 * maximum weight. Their ids then go to loadDialogs (in HintDialogsGetCmd.kt), which returns the
 * dialogs and peer profiles in history order.
 */
package com.vk.im.engine.commands.contacts

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.cmd.BaseImEngineCmd
import com.vk.im.engine.commands.dialogs.DialogsHistoryGetArgs
import com.vk.im.engine.commands.dialogs.DialogsHistoryGetCmd
import com.vk.im.engine.models.ProfilesInfo
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.Weight
import com.vk.im.engine.models.dialogs.DialogsFilter

/**
 * The dialogs written in most recently (the top of the main list), at most [limit], with their
 * profiles.
 */
class RecentDialogsGetCmd(
    private val limit: Int,
    private val source: Source = Source.CACHE,
    private val awaitNetwork: Boolean = false
) : BaseImEngineCmd<RecentDialogsGetCmd.Result>() {

    override fun onExecute(env: ImEnvironment): Result {
        // Weight.max() starts the page at the top of the list; any non-CACHE source becomes
        // ACTUAL, and the trailing null is passed as is.
        val history = env.submitCommandDirect(this, DialogsHistoryGetCmd(DialogsHistoryGetArgs(
            Weight.max(), DialogsFilter.MAIN, limit, if (source == Source.CACHE) Source.CACHE else Source.ACTUAL,
            awaitNetwork, null)))
        // loadDialogs asks for dialogs with ACTUAL even after a CACHE history read, so those
        // dialogs may still be fetched from the server.
        return loadDialogs(env, this, history.list.map { it.id }, awaitNetwork).let { Result(it.first, it.second) }
    }

    data class Result(val dialogs: List<Dialog>, val profiles: ProfilesInfo)

    override fun toString() = "RecentDialogsGetCmd(limit=$limit, source=$source)"
}
