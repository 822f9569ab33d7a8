/*
 * Begins stats for a new send rather than an edit: it stamps the start time, clears the edit flag
 * and sets entry to "unknown", which a background-start action can overwrite.
 */
package com.vk.im.engine.reporters

import com.vk.im.engine.reporters.MsgSendReporter.SendStats

internal object MsgSendStartAction : Function1<SendStats, Unit> {

    override fun invoke(stats: SendStats) {
        stats.startTime = MsgSendReporter.clock().now()
        stats.edited = false
        stats.entry = "unknown"
    }
}
