/*
 * Stamps the storage time with the current clock value; it reports nothing by itself.
 */
package com.vk.im.engine.reporters

import com.vk.im.engine.reporters.MsgSendReporter.SendStats

internal object MsgStorageDoneAction : Function1<SendStats, Unit> {

    override fun invoke(stats: SendStats) {
        stats.storageTime = MsgSendReporter.clock().now()
    }
}
