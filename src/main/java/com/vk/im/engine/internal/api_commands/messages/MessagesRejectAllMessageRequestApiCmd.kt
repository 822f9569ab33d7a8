/*
 * Sends messages.rejectAllMessageRequests with no arguments and ignores the answer; sync decides
 * whether the call waits for the network.
 */
package com.vk.im.engine.internal.api_commands.messages

import com.vk.api.internal.MethodCall
import com.vk.api.sdk.VKApiManager
import com.vk.api.sdk.internal.ApiCommand

/** Rejects every pending message request (messages.rejectAllMessageRequests). */
class MessagesRejectAllMessageRequestApiCmd(private val sync: Boolean) : ApiCommand<Unit>() {

    /**
     * Returns Unit once execute returns, and any exception from execute reaches the caller.
     */
    override fun onExecute(manager: VKApiManager) {
        manager.execute(
            MethodCall.Builder()
                .method("messages.rejectAllMessageRequests")
                .awaitNetwork(sync)
                .build()
        )
    }
}
