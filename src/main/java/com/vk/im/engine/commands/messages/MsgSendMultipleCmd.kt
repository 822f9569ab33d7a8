/*
 * Sends one message with the same text and attachments to a set of dialogs. The attachments are
 * prepared, then uploaded synchronously through a nested command. The upload result is handed to a
 * single background job that does the sending.
 */
package com.vk.im.engine.commands.messages

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.cmd.BaseImEngineCmd
import com.vk.im.engine.i.h.MsgAttachCollectionUploadCmd
import com.vk.im.engine.internal.jobs.msg.MsgSendMultipleJob
import com.vk.im.engine.models.attaches.Attach

data class MsgSendMultipleCmd(
    val dialogIds: Set<Int>,
    val text: String?,
    val attaches: List<Attach>,
    val entryPoint: String?
) : BaseImEngineCmd<Unit>() {
    override fun onExecute(env: ImEnvironment) {
        val preparedAttaches = MsgBuildHelper.prepareAttaches(env, attaches)

        // Upload attaches
        val uploadedAttaches = env.submitCommandDirect(this, MsgAttachCollectionUploadCmd(preparedAttaches))

        // Send message to all specified dialogs
        env.jobManager.submit(MsgSendMultipleJob(dialogIds, text, attaches = uploadedAttaches, entryPoint = entryPoint))
    }
}
