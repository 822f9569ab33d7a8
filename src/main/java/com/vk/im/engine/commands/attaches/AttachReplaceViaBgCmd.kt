/*
 * Only hands the attach to a background job and returns at once; the replacement happens later, in
 * the job, so the stored messages may not yet have changed when this command returns.
 */
package com.vk.im.engine.commands.attaches

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.cmd.BaseImEngineCmd
import com.vk.im.engine.internal.jobs.attaches.ReplaceMsgsAttachesJob
import com.vk.im.engine.models.attaches.AttachWithId

/**
 * A fresh copy of an attach (a poll the user has just voted in) takes the place of the stored
 * copies in every message and pinned message that holds it: ReplaceMsgsAttachesJob does it in the
 * background and tells the screens with OnAttachUpdateEvent.
 */
class AttachReplaceViaBgCmd(private val attach: AttachWithId) : BaseImEngineCmd<Unit>() {

    override fun onExecute(env: ImEnvironment) {
        env.jobManager.submit(ReplaceMsgsAttachesJob(attach))
    }

    override fun toString() = "AttachReplaceViaBgCmd(attach=$attach)"
}
