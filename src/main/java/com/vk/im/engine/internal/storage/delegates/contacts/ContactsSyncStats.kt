/*
 * Keeps the last contacts sync's results in the key-value store. The device count reads 0 and the
 * new-contacts flag false until first set.
 */
package com.vk.im.engine.internal.storage.delegates.contacts

import com.vk.im.engine.internal.storage.delegates.key_value.KeyValueStorageManager

/** What the last contacts sync found: how many contacts the device has, and whether any were new. */
class ContactsSyncStats(private val keyValue: KeyValueStorageManager) {

    fun getDeviceContactsCount(): Int = keyValue.getInt(KEY_DEVICE_CONTACTS_COUNT, 0)

    fun setDeviceContactsCount(count: Int) = keyValue.putInt(KEY_DEVICE_CONTACTS_COUNT, count)

    fun hasNewContacts(): Boolean = keyValue.getBoolean(KEY_HAS_NEW_CONTACTS, false)

    fun setHasNewContacts(hasNew: Boolean) = keyValue.putBoolean(KEY_HAS_NEW_CONTACTS, hasNew)

    private companion object {
        const val KEY_DEVICE_CONTACTS_COUNT = "contacts_sync_device_count"
        const val KEY_HAS_NEW_CONTACTS = "contacts_sync_has_new"
    }
}
