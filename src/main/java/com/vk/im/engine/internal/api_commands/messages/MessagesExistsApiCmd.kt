/*
 * Checks whether messages exist by fetching them and marking which ids came back.
 */
package com.vk.im.engine.internal.api_commands.messages

import android.util.SparseBooleanArray
import com.vk.api.sdk.VKApiManager
import com.vk.api.sdk.internal.ApiCommand
import com.vk.im.engine.utils.collection.IntCollection

/** For each server id, whether the message still exists for us (messages.getById gives it back). */
class MessagesExistsApiCmd(
    private val ids: IntCollection,
    private val awaitNetwork: Boolean
) : ApiCommand<SparseBooleanArray>() {

    override fun onExecute(manager: VKApiManager): SparseBooleanArray {
        // Runs the fetch directly on the same manager with no lang, so chunking and empty input
        // are handled by the fetch command.
        val found = MessagesGetByIdApiCmd(ids, awaitNetwork, "").onExecute(manager)
        val result = SparseBooleanArray(ids.size())
        // Every requested id gets an entry, false when the fetch did not return it.
        ids.forEach { result.put(it, found.get(it) != null) }
        return result
    }
}
