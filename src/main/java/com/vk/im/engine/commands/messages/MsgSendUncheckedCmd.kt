/*
 * Sends a message without validation. When a single Attach object is given, it delegates
 * synchronously to MsgSendViaBgCmd with that attach in a one-item list. Otherwise it submits a job
 * that receives the raw attachments string and the current member.
 */
package com.vk.im.engine.commands.messages

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.cmd.BaseImEngineCmd
import com.vk.im.engine.internal.jobs.msg.MsgSendUncheckedJob
import com.vk.im.engine.models.attaches.Attach

/**
 * Отправить сообщение без валидации (не особо безопасно и надежно)
 */
data class MsgSendUncheckedCmd(
        val dialogId: Int,
        val text: String?,
        val attachmentsStr: String?,
        val attach: Attach?,
        val entryPoint: String?,
        val trackCode: String?,
        val ref: String?,
        val refSource: String?
) : BaseImEngineCmd<Unit>() {
    override fun onExecute(env: ImEnvironment) {
        // Copying the property to a local lets the null check smart-cast it.
        val attach2 = attach
        if (attach2 != null) {
            // attachmentsStr is not passed on this path; only the Attach object is sent.
            env.submitCommandDirect(this, MsgSendViaBgCmd(
                    dialogId, text, ref = ref, refSource = refSource, entryPoint = entryPoint,
                    attaches = listOf(attach2), trackCode = trackCode))
        } else {
            val currentUser = env.member
            val item = MsgSendUncheckedJob(dialogId, text, attachmentsStr, currentUser, trackCode, ref, refSource)
            env.jobManager.submit(item)
        }
    }
}
