/*
 * Stores whether business notifications are enabled, stamped with the current phase. A change is
 * reported in onChanges only if the stored config actually differed.
 */
package com.vk.im.engine.internal.longpoll.tasks

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.internal.longpoll.LongPollChanges
import com.vk.im.engine.internal.longpoll.LongPollEntityInfo
import com.vk.im.engine.internal.longpoll.LongPollTask
import com.vk.im.engine.models.account.BusinessNotifyConfig

internal class BusinessNotifyEnabledChangeLpTask(private val env: ImEnvironment,
                                                 private val enabled: Boolean) : LongPollTask() {

    /**
     * Set by onSyncStorage and read by onChanges. It reports a change only once onSyncStorage has
     * set it on this same instance.
     */
    private var changed = false

    override fun onChanges(changes: LongPollChanges) {
        if (changed) changes.setBusinessNotifyChanged()
    }

    override fun onSyncStorage(info: LongPollEntityInfo) {
        val configBefore = env.storageManager.accountStorage.businessNotifyConfig
        // The phase is part of the config. So a stored config with the same enabled flag but an
        // older phase still differs, and it is rewritten and reported.
        val configAfter = BusinessNotifyConfig(enabled, env.storageManager.systemStorage.getPhase())
        if (configBefore != configAfter) {
            env.storageManager.accountStorage.businessNotifyConfig = configAfter
            changed = true
        }
    }
}
