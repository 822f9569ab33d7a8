/*
 * Stamps a message's send stats when it is shown in the UI; a sent message gets its send time set
 * and its stats reported, otherwise only the first display time is kept.
 */
package com.vk.im.engine.reporters

import com.vk.im.engine.reporters.MsgSendReporter.SendStats

internal class MsgDisplayedOnUiAction(
    private val sent: Boolean,
    private val dialogId: Int,
    private val localId: Int
) : Function1<SendStats, Unit> {

    override fun invoke(stats: SendStats) {
        // If the send time is already set, a sent message falls through to the next branch and may
        // still record its display time.
        if (sent && MsgSendReporter.isUnset(stats.sendTime)) {
            stats.sendTime = MsgSendReporter.clock().now()
            MsgSendReporter.reportSendStats(dialogId, localId, stats)
        } else if (MsgSendReporter.isUnset(stats.displayTime)) {
            stats.displayTime = MsgSendReporter.clock().now()
        }
    }
}
