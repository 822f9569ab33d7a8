/*
 * Loads a page of message history together with the profiles it refers to, and returns both as one
 * MsgHistoryExt. The history comes first, from MsgHistoryGetCmd with the same args.
 * MsgRelatedProfilesFinder then extracts profile ids from it, and ProfilesGetCmd loads them.
 * Equality and hashing delegate entirely to args, so two commands with equal args are
 * interchangeable.
 */
package com.vk.im.engine.commands.messages

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.cmd.BaseImEngineCmd
import com.vk.im.engine.commands.etc.ProfilesGetCmd
import com.vk.im.engine.commands.etc.ProfilesInfoGetArgs
import com.vk.im.engine.models.ProfilesInfo
import com.vk.im.engine.models.messages.MsgHistory
import com.vk.im.engine.models.messages.MsgHistoryExt
import com.vk.im.engine.utils.membertype.MsgRelatedProfilesFinder

class MsgHistoryExtGetCmd(private val args: MsgHistoryGetArgs) : BaseImEngineCmd<MsgHistoryExt>() {

    override fun onExecute(env: ImEnvironment): MsgHistoryExt {
        // Order matters: the profile ids are derived from the loaded history, so profiles cannot
        // be fetched first.
        val history = loadHistory(env)
        val profiles = loadProfiles(env, history)
        return MsgHistoryExt(history, profiles)
    }

    private fun loadHistory(env: ImEnvironment): MsgHistory {
        return env.submitCommandDirect(this, MsgHistoryGetCmd(args))
    }

    /**
     * Reuses the history's source, network-wait flag and changerTag, so a cache-only history
     * request also reads its profiles with the same source.
     */
    private fun loadProfiles(env: ImEnvironment, msgs: MsgHistory): ProfilesInfo {
        val profilesIds = MsgRelatedProfilesFinder.find(msgs)
        val profilesArgs = ProfilesInfoGetArgs.Builder()
            .setIds(profilesIds)
            .setSource(args.source)
            .setAwaitNetwork(args.isAwaitNetwork)
            .setChangerTag(args.changerTag)
            .build()
        return env.submitCommandDirect(this, ProfilesGetCmd(profilesArgs))
    }

    override fun equals(other: Any?): Boolean {
        when {
            this === other -> return true
            other !is MsgHistoryExtGetCmd -> return false
        }
        other as MsgHistoryExtGetCmd
        return args == other.args
    }

    override fun hashCode(): Int {
        return args.hashCode()
    }

    override fun toString(): String = "MsgHistoryExtGetCmd(args=$args)"
}
