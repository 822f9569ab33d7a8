/*
 * Keeps account settings as key-value entries and reports each write to a lazily made trigger. The
 * business-notify config is split across two keys, and only the enabled flag decides whether the
 * config exists. Account info is stored as one serialized blob. A privacy setting gets a key per
 * setting. Clearing a value removes its keys without telling any trigger.
 */
package com.vk.im.engine.internal.storage.delegates.account

import com.vk.im.engine.internal.storage.StorageEnvironment
import com.vk.im.engine.internal.storage.models.StorageModelReplacement
import com.vk.im.engine.models.account.BusinessNotifyConfig

/** The account's settings that the engine keeps, in the key-value table. */
class AccountStorageManager(private val env: StorageEnvironment) {

    /** Whether messages from businesses are shown in one dialog, and the storage phase it was read in; null until known. */
    var businessNotifyConfig: BusinessNotifyConfig?
        get() {
            val kv = env.storageManager.keyValueStorage
            // An absent enabled flag means unknown, whatever the phase key holds.
            val enabled = kv.getBoolean(KEY_BUSINESS_NOTIFY_ENABLED) ?: return null
            // A missing phase reads as 0.
            return BusinessNotifyConfig(enabled, kv.getInt(KEY_BUSINESS_NOTIFY_PHASE, 0))
        }
        set(value) {
            val kv = env.storageManager.keyValueStorage
            // The previous value is read before any write, so the trigger receives the true old
            // value.
            val old = businessNotifyConfig
            if (value == null) {
                kv.remove(KEY_BUSINESS_NOTIFY_ENABLED)
                kv.remove(KEY_BUSINESS_NOTIFY_PHASE)
            } else {
                kv.putBoolean(KEY_BUSINESS_NOTIFY_ENABLED, value.isEnabled)
                kv.putInt(KEY_BUSINESS_NOTIFY_PHASE, value.phase)
                // Only non-null writes reach the trigger.
                businessNotifyTrigger?.replace(listOf(StorageModelReplacement(old, value)))
            }
        }

    /** The account's info as last loaded; null until loaded. */
    var accountInfo: com.vk.im.engine.models.account.AccountInfo?
        get() = env.storageManager.keyValueStorage.getBlob(KEY_ACCOUNT_INFO)?.let {
            // The blob is unmarshalled with AccountInfo's class loader.
            com.vk.core.serialize.Serializer.unmarshall<com.vk.im.engine.models.account.AccountInfo>(it,
                com.vk.im.engine.models.account.AccountInfo::class.java.classLoader)
        }
        set(value) {
            val kv = env.storageManager.keyValueStorage
            if (value == null) {
                kv.remove(KEY_ACCOUNT_INFO)
            } else {
                // The old value is unmarshalled only when a trigger exists to receive it.
                val old = if (accountInfoTrigger == null) null else accountInfo
                kv.putBlob(KEY_ACCOUNT_INFO, com.vk.core.serialize.Serializer.marshall(value))
                accountInfoTrigger?.replace(listOf(StorageModelReplacement(old, value)))
            }
        }

    /** Keeps a privacy setting of the account (its rules as the server gave them), by its key. */
    fun putPrivacySetting(setting: com.vk.im.engine.models.account.PrivacySetting?) {
        // A null setting is ignored.
        if (setting == null) return
        // Example: a setting whose key is k is stored under "account_privacy_k" as its rules'
        // text.
        env.storageManager.keyValueStorage.putString(KEY_PRIVACY_PREFIX + setting.key, setting.rules.toString())
        // The trigger always gets null as the old value here, since the previous entry is not
        // read.
        privacyTrigger?.replace(listOf(StorageModelReplacement(null, setting)))
    }

    // Told of each value written, with the one it replaced.
    private val businessNotifyTrigger by lazy { env.createTrigger(BusinessNotifyConfig::class.java) }
    /**
     * createTrigger may give null, and then the writes notify no one.
     */
    private val accountInfoTrigger by lazy { env.createTrigger(com.vk.im.engine.models.account.AccountInfo::class.java) }
    private val privacyTrigger by lazy { env.createTrigger(com.vk.im.engine.models.account.PrivacySetting::class.java) }

    private companion object {
        const val KEY_BUSINESS_NOTIFY_ENABLED = "account_business_notify_enabled"
        const val KEY_BUSINESS_NOTIFY_PHASE = "account_business_notify_phase"
        const val KEY_PRIVACY_PREFIX = "account_privacy_"
        const val KEY_ACCOUNT_INFO = "account_info"
    }
}
