/*
 * Marks the end of the network request with the current time and reports the stats along with the
 * reporter's result code.
 */
package com.vk.im.engine.reporters

import com.vk.im.engine.reporters.MsgSendReporter.SendStats

internal class MsgRequestDoneAction(
    private val dialogId: Int,
    private val localId: Int
) : Function1<SendStats, Unit> {

    override fun invoke(stats: SendStats) {
        stats.requestDone = MsgSendReporter.clock().now()
        MsgSendReporter.reportSendStats(dialogId, localId, stats, MsgSendReporter.resultCode())
    }
}
