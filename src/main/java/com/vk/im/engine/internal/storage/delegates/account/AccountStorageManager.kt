package com.vk.im.engine.internal.storage.delegates.account

import com.vk.im.engine.internal.storage.StorageEnvironment
import com.vk.im.engine.models.account.BusinessNotifyConfig

/** The account's settings that the engine keeps, in the key-value table. */
class AccountStorageManager(private val env: StorageEnvironment) {

    /** Whether messages from businesses are shown in one dialog, and the storage phase it was read in; null until known. */
    var businessNotifyConfig: BusinessNotifyConfig?
        get() {
            val kv = env.storageManager.keyValueStorage
            val enabled = kv.getBoolean(KEY_BUSINESS_NOTIFY_ENABLED) ?: return null
            return BusinessNotifyConfig(enabled, kv.getInt(KEY_BUSINESS_NOTIFY_PHASE, 0))
        }
        set(value) {
            val kv = env.storageManager.keyValueStorage
            if (value == null) {
                kv.remove(KEY_BUSINESS_NOTIFY_ENABLED)
                kv.remove(KEY_BUSINESS_NOTIFY_PHASE)
            } else {
                kv.putBoolean(KEY_BUSINESS_NOTIFY_ENABLED, value.isEnabled)
                kv.putInt(KEY_BUSINESS_NOTIFY_PHASE, value.phase)
            }
        }

    private companion object {
        const val KEY_BUSINESS_NOTIFY_ENABLED = "account_business_notify_enabled"
        const val KEY_BUSINESS_NOTIFY_PHASE = "account_business_notify_phase"
    }
}
