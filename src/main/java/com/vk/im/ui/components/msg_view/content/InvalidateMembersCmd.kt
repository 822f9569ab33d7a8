/*
 * Engine command that refreshes the profiles tied to one message. It collects the ids related to
 * the message, builds a refresh request for the given source tagged with the component's name, and
 * runs ProfilesGetCmd inside this command to return its ProfilesInfo.
 */
package com.vk.im.ui.components.msg_view.content

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.commands.etc.ProfilesGetCmd
import com.vk.im.engine.commands.etc.ProfilesInfoGetArgs
import com.vk.im.engine.cmd.BaseImEngineCmd
import com.vk.im.engine.models.ProfilesInfo
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.utils.membertype.MsgRelatedProfilesFinder

/**
 * Being a data class, two instances are equal when both msg and source match.
 */
internal data class InvalidateMembersCmd(
        private val msg: Msg,
        private val source: Source
) : BaseImEngineCmd<ProfilesInfo>() {

    override fun onExecute(env: ImEnvironment): ProfilesInfo {
        val ids = MsgRelatedProfilesFinder.find(msg)
        val builder = ProfilesInfoGetArgs.Builder()
        builder.setIds(ids)
        builder.setSource(source)
        builder.setRefresh(true)
        builder.setChangerTag(Constants.simpleName)
        val membersCmd = ProfilesGetCmd(builder.build())
        // Runs the nested profiles command directly, passing this command as the caller, and
        // returns its result unchanged.
        return env.submitCommandDirect(this, membersCmd)
    }
}
