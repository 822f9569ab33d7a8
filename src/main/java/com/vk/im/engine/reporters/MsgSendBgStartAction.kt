/*
 * Fills in context for a background send: the entry point, whether it is a retry, attach types and
 * count taken from the given list, and the background sync state; it reports nothing itself.
 */
package com.vk.im.engine.reporters

import com.vk.im.engine.models.ImBgSyncState
import com.vk.im.engine.models.attaches.Attach as MsgAttach
import com.vk.im.engine.reporters.MsgSendReporter.SendStats

internal class MsgSendBgStartAction(
    private val entry: String,
    private val isRetry: Boolean,
    private val attachList: List<MsgAttach>,
    private val bgSyncState: ImBgSyncState
) : Function1<SendStats, Unit> {

    override fun invoke(stats: SendStats) {
        stats.entry = entry
        stats.isRetry = isRetry
        stats.attachTypes = MsgSendReporter.attachTypes(attachList)
        stats.attachCount = attachList.size
        stats.bgSyncState = bgSyncState
    }
}
