/*
 * Begins stats for an edit rather than a new send: it stamps the start time, sets the edit flag,
 * records attach types and count from the list, and sets entry to "unknown".
 */
package com.vk.im.engine.reporters

import com.vk.im.engine.models.attaches.Attach as MsgAttach
import com.vk.im.engine.reporters.MsgSendReporter.SendStats

internal class MsgsEditStartAction(private val attachList: List<MsgAttach>) : Function1<SendStats, Unit> {

    override fun invoke(stats: SendStats) {
        stats.startTime = MsgSendReporter.clock().now()
        stats.edited = true
        stats.attachTypes = MsgSendReporter.attachTypes(attachList)
        stats.attachCount = attachList.size
        stats.entry = "unknown"
    }
}
