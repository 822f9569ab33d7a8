/*
 * Records a send failure: it stores the throwable and the failure time on the stats, then reports
 * them with the reporter's result code.
 */
package com.vk.im.engine.reporters

import com.vk.im.engine.reporters.MsgSendReporter.SendStats

internal class MsgErrorAction(
    private val th: Throwable,
    private val dialogId: Int,
    private val localId: Int
) : Function1<SendStats, Unit> {

    override fun invoke(stats: SendStats) {
        stats.error = th
        stats.errorTime = MsgSendReporter.clock().now()
        MsgSendReporter.reportSendStats(dialogId, localId, stats, MsgSendReporter.resultCode())
    }
}
