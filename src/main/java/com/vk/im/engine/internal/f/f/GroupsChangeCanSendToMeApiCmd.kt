/*
 * Sends one call that allows or denies messages from a community, chosen by enable.
 */
package com.vk.im.engine.internal.f.f

import com.vk.api.internal.MethodCall
import com.vk.api.sdk.VKApiManager
import com.vk.api.sdk.internal.ApiCommand

/** Lets a community write to us or stops it (messages.allowMessagesFromGroup / denyMessagesFromGroup). */
class GroupsChangeCanSendToMeApiCmd(
    private val groupId: Int,
    private val enable: Boolean,
    private val awaitNetwork: Boolean
) : ApiCommand<Unit>() {

    override fun onExecute(manager: VKApiManager) {
        // The reply is not parsed and nothing is returned; awaitNetwork is passed to the call
        // unchanged.
        manager.execute(
            MethodCall.Builder()
                .method(if (enable) "messages.allowMessagesFromGroup" else "messages.denyMessagesFromGroup")
                .args("group_id", groupId)
                .awaitNetwork(awaitNetwork)
                .build()
        )
    }
}
