/*
 * Stores the cancellation reason and reports the stats at once, using the dialog and local ids
 * read from the message itself.
 */
package com.vk.im.engine.reporters

import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.reporters.MsgSendReporter.SendStats

internal class MsgSendCancelledAction(
    private val msg: Msg,
    private val reasonStr: String
) : Function1<SendStats, Unit> {

    override fun invoke(stats: SendStats) {
        stats.reason = reasonStr
        MsgSendReporter.reportSendStats(msg.dialogId, msg.localId, stats, MsgSendReporter.resultCode())
    }
}
