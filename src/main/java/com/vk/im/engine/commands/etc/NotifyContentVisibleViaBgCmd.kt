/*
 * Hands the message collection straight to the background sync manager, and the command keeps no
 * state of its own and defines no custom equality.
 */
package com.vk.im.engine.commands.etc

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.cmd.BaseImEngineCmd
import com.vk.im.engine.models.messages.Msg

/**
 * The messages whose content a screen shows now: the background sync follows them
 * (ImBgSyncManager.syncMsgs: the server's update queues of their content, such as a chat's money
 * requests); each call takes the place of the previous one.
 */
class NotifyContentVisibleViaBgCmd(private val msgs: Collection<Msg>) : BaseImEngineCmd<Unit>() {

    override fun onExecute(env: ImEnvironment) {
        env.bgSyncManager.syncMsgs(msgs)
    }

    /**
     * Only the count of messages is printed, not the messages.
     */
    override fun toString() = "NotifyContentVisibleViaBgCmd(msgs=${msgs.size})"
}
