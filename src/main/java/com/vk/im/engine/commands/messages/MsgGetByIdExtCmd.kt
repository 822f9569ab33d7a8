/*
 * Loads messages by id through MsgGetByIdCmd, then loads the profiles those messages refer to, and
 * returns both together as MsgsExt. The steps must run in this order, because the profile ids are
 * collected from the loaded messages. Both nested commands get the same source, network-wait flag
 * and changer tag, so a cache-only request stays cache-only for profiles too. Both are run through
 * env.submitCommandDirect with this command passed as the first argument, and their results are
 * used directly.
 */
package com.vk.im.engine.commands.messages

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.cmd.BaseImEngineCmd
import com.vk.im.engine.commands.etc.ProfilesGetCmd
import com.vk.im.engine.commands.etc.ProfilesInfoGetArgs
import com.vk.im.engine.models.EntityIntMap
import com.vk.im.engine.models.ProfilesIds
import com.vk.im.engine.models.ProfilesInfo
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgIdType
import com.vk.im.engine.models.messages.MsgsExt
import com.vk.im.engine.utils.collection.IntCollection
import com.vk.im.engine.utils.collection.intListOf
import com.vk.im.engine.utils.membertype.MsgRelatedProfilesFinder

/**
 * Загружает из кеша/сервера сообщения, как {@link MsgGetByIdCmd}
 * и загружает профили, указанные в сообщениях
 */
class MsgGetByIdExtCmd constructor(
    private val type: MsgIdType,
    private val msgIds: IntCollection,
    private val source: Source = Source.CACHE,
    private val isAwaitNetwork: Boolean = false,
    private val changerTag: Any? = null
) : BaseImEngineCmd<MsgsExt>() {
    /**
     * The parameter named msgIds holds a single id here, which is wrapped in a one-element list.
     */
    constructor(
        type: MsgIdType,
        msgIds: Int,
        source: Source = Source.CACHE,
        isAwaitNetwork: Boolean = false,
        changerTag: Any? = null
    ) : this(type, intListOf(msgIds), source, isAwaitNetwork, changerTag)

    /**
     * The profile lookup depends on the message result, so messages are always loaded first.
     */
    override fun onExecute(env: ImEnvironment): MsgsExt {
        val msgs = loadMsgs(env)
        val profiles = loadProfiles(env, msgs)
        return MsgsExt(msgs, profiles)
    }

    /**
     * MsgRelatedProfilesFinder collects the profile ids referenced by the loaded messages, which
     * are then fetched in one call.
     */
    private fun loadProfiles(env: ImEnvironment, msgs: EntityIntMap<Msg>): ProfilesInfo {
        val ids = MsgRelatedProfilesFinder.find(msgs)
        return loadProfilesByIds(env, ids)
    }

    /**
     * When no profile ids are found, an empty ProfilesInfo is returned and no profile command is
     * run.
     */
    private fun loadProfilesByIds(env: ImEnvironment, ids: ProfilesIds): ProfilesInfo {
        if (ids.isEmpty()) return ProfilesInfo()
        val profiles = env.submitCommandDirect(
            this,
            ProfilesGetCmd(
                ProfilesInfoGetArgs.Builder().apply {
                    setIds(ids)
                    setSource(source)
                    setAwaitNetwork(isAwaitNetwork)
                    setChangerTag(changerTag)
                }.build()
            )
        )
        return profiles
    }

    /**
     * The arguments are forwarded unchanged, so MsgGetByIdCmd's empty-input shortcut, its cache
     * and network rules and its update event all apply to this command as well.
     */
    private fun loadMsgs(env: ImEnvironment): EntityIntMap<Msg> {
        val msgs = env.submitCommandDirect(
            this,
            MsgGetByIdCmd(
                type = type,
                msgIds = msgIds,
                source = source,
                isAwaitNetwork = isAwaitNetwork,
                changerTag = changerTag
            )
        )
        return msgs
    }

    /**
     * Equality and hashCode mirror MsgGetByIdCmd over the same five fields, so two extended
     * commands built with equal arguments compare equal and hash alike.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MsgGetByIdExtCmd) return false

        if (type != other.type) return false
        if (msgIds != other.msgIds) return false
        if (source != other.source) return false
        if (isAwaitNetwork != other.isAwaitNetwork) return false
        if (changerTag != other.changerTag) return false

        return true
    }

    override fun hashCode(): Int {
        var result = type.hashCode()
        result = 31 * result + msgIds.hashCode()
        result = 31 * result + source.hashCode()
        result = 31 * result + (if (isAwaitNetwork) 1 else 0)
        result = 31 * result + (changerTag?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "MsgGetByIdExtCmd(type=$type, msgIds=$msgIds, source=$source, isAwaitNetwork=$isAwaitNetwork, changerTag=$changerTag)"
    }
}
