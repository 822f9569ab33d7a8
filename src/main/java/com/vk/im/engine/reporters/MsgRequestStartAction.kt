/*
 * Runs as a request begins: it stamps the request start time and copies the current network type,
 * subtype and name from DeviceState into the stats.
 */
package com.vk.im.engine.reporters

import com.vk.core.util.DeviceState
import com.vk.im.engine.reporters.MsgSendReporter.SendStats

internal object MsgRequestStartAction : Function1<SendStats, Unit> {

    override fun invoke(stats: SendStats) {
        stats.requestStart = MsgSendReporter.clock().now()
        stats.networkType = DeviceState.getNetworkType()
        stats.networkSubtype = DeviceState.getNetworkSubtype()
        stats.networkName = DeviceState.getNetworkName()
    }
}
