/*
 * Uploads the device address book to the server by comparing the system contacts with a local
 * cache of what was already sent. onExecute reads both sources and splits them into two sets:
 * cached entries missing from the system, and entries that are new or changed. It imports each set
 * in batches through account.importMessagesContacts, updates the cache and stats, then refetches
 * contacts from the network. Sync progress is reported through ContactsSetSyncStateCmd at each
 * stage, and also on cancel or failure. A companion flag, set on flood-control or
 * too-many-contacts errors, makes every later run in the process return at once.
 */
package com.vk.im.engine.internal.j.d

import android.util.SparseArray
import androidx.core.app.NotificationCompat
import androidx.core.util.forEach
import com.vk.api.internal.MethodCall
import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vk.core.extensions.containsKey
import com.vk.core.extensions.isEmpty
import com.vk.core.extensions.isNotEmpty
import com.vk.core.extensions.keys
import com.vk.core.extensions.limit
import com.vk.core.extensions.notContainsKey
import com.vk.core.extensions.values
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.commands.contacts.AndroidContactsGetCmd
import com.vk.im.engine.commands.contacts.ContactsGetAllCmd
import com.vk.im.engine.commands.contacts.ContactsSetSyncStateCmd
import com.vk.im.engine.exceptions.ImEngineException
import com.vk.im.engine.internal.j.ImInstantJob
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.contacts.AndroidContact
import com.vk.im.engine.models.contacts.AndroidContactsSource
import com.vk.im.engine.models.contacts.ContactSyncState
import com.vk.instantjobs.InstantJob
import com.vk.instantjobs.InstantJobSerializer
import com.vk.instantjobs.PersistedArgs
import com.vk.metrics.eventtracking.VkTracker
import org.json.JSONArray
import org.json.JSONObject

/**
 * Send contacts to server
 */
internal class ContactsSyncJob : ImInstantJob() {

    override fun onExecute(environment: ImEnvironment, callback: InstantJob.Callback) {
        // Skip if conditions are bad
        if (contactsSyncBlocked) {
            // Returns without setting any sync state, so the last stored state stays as it is.
            return
        }

        // Get android contacts
        val androidContactsAll = environment.submitCommandDirect(this, AndroidContactsGetCmd(AndroidContactsSource.SYSTEM))
                // Return failed state if contacts are unavailable (read contacts permission)
                ?: run {
                    setSyncState(environment, ContactSyncState.FAILED)
                    VkTracker.logException(IllegalStateException("No permission for contacts import"))
                    return
                }

        // Get android contacts cache
        val cachedContacts = environment.submitCommandDirect(this, AndroidContactsGetCmd(AndroidContactsSource.CACHE))

        // Get modified contacts
        val contactsModified = SparseArray<AndroidContact>()
        // Example: the cache holds ids 1 and 2 and the system holds 2 and 3, so only id 1 lands
        // here and is later sent with deleted=true.
        cachedContacts.forEach { id, contactCached ->
            if (androidContactsAll.notContainsKey(id)) {
                contactsModified.put(id, contactCached)
            }
        }

        // Get new contacts
        val contactsNew = SparseArray<AndroidContact>()
        androidContactsAll.forEach { id, contactCurrent ->
            if (!cachedContacts.containsKey(id) || cachedContacts[id] != androidContactsAll[id]) {
                contactsNew.put(id, contactCurrent)
            }
        }

        // Sync contacts only if there is something new
        if (contactsModified.isNotEmpty() || contactsNew.isNotEmpty()) {
            // Syncing
            setSyncState(environment, ContactSyncState.SYNCING)

            // Modified
            importContacts(environment, contactsModified)
            // Removed ids leave the cache only after importContacts returns, so if it throws they
            // stay cached and are sent again on the next run.
            environment.storageManager.androidContactsStorage.remove(contactsModified.keys())

            // New
            importContactsSafely(environment, contactsNew)
            environment.storageManager.androidContactsStorage.put(contactsNew.values())
            environment.storageManager.contactsSyncStats.setDeviceContactsCount(androidContactsAll.size())
            environment.storageManager.contactsSyncStats.setHasNewContacts(contactsNew.isNotEmpty())

            // Sync contacts with server (fetch synced contacts with source network)
            fetchAllContacts(environment)
        }

        // Done
        setSyncState(environment, ContactSyncState.DONE)
    }

    override fun onCancel(env: ImEnvironment) {
        VkTracker.trackEvent("UI.IM.CONTACT_SYNC_CANCEL")
        setSyncState(env, ContactSyncState.FAILED)
    }

    override fun onFailure(env: ImEnvironment, e: Throwable) {
        // API error code 3 moves the state to HIDDEN; any other throwable gives FAILED.
        if (e is VKApiExecutionException && e.code == 3) {
            setSyncState(env, ContactSyncState.HIDDEN)
        } else {
            setSyncState(env, ContactSyncState.FAILED)
        }
    }

    override fun updateNotification(env: ImEnvironment, jobs: Map<InstantJob, InstantJob.Progress>, builder: NotificationCompat.Builder) {
        env.notificationFactory.setupContactsSyncNotification(builder)
    }

    override fun getNotificationId(env: ImEnvironment): Int {
        return env.notificationFactory.contactsSyncNotificationId()
    }

    override fun getNotificationHideCondition(): InstantJob.NotificationHideCondition {
        return InstantJob.NotificationHideCondition.WHEN_UI_VISIBLE
    }

    override fun getNotificationShowCondition(): InstantJob.NotificationShowCondition {
        return InstantJob.NotificationShowCondition.WHEN_UI_INVISIBLE
    }

    /**
     * Emits one JSON object per phone number, so a contact with no raw phones adds nothing. For
     * example, a contact with two phones yields two objects that share the same device_local_id
     * and name.
     */
    private fun buildContactsPayload(accounts: List<AndroidContact>, withDeletedField: Boolean): String {
        val array = JSONArray()
        accounts.forEach { account ->
            account.rawPhones.forEach { phone ->
                JSONObject().also {
                    it.put("device_local_id", account.id)
                    it.put("name", account.name)
                    it.put("phone", phone)
                    if (withDeletedField) {
                        it.put("deleted", true)
                    }
                }.also(array::put)
            }
        }
        return array.toString()
    }

    // Import
    private fun importContacts(environment: ImEnvironment, contacts: SparseArray<AndroidContact>) {
        importContactsBatched(environment, contacts, true)
    }

    /**
     * escapeOldContacts only decides whether each entry gets deleted=true: removed contacts pass
     * true and new ones pass false.
     */
    private fun importContactsBatched(env: ImEnvironment, contacts: SparseArray<AndroidContact>, escapeOldContacts: Boolean) {
        if (contacts.isEmpty()) return
        val contactsName = "contacts"
        // Contacts are sent in batches, with a pause between requests
        val contactsLists = contacts.values().chunked(5000).limit(env.config.contactsImportBatchLimit)

        contactsLists.forEach {
            if (it.isEmpty()) return@forEach
            val api = MethodCall.Builder().apply {
                apiVersion(true)
                method("account.importMessagesContacts")
                args(contactsName, buildContactsPayload(it, escapeOldContacts))
                args("device_id", env.deviceId)
                args("extended", "1")
            }.build()
            // Each request blocks the job thread, and an exception from execute leaves the loop,
            // so the remaining batches are not sent.
            env.apiManager.execute(api)
            Thread.sleep(500)
        }
    }

    /**
     * Runs synchronously on this job, so the network fetch finishes before DONE is set.
     */
    private fun fetchAllContacts(env: ImEnvironment) {
        env.submitCommandDirect(this, ContactsGetAllCmd(Source.NETWORK, true))
    }

    private fun setSyncState(env: ImEnvironment, state: ContactSyncState) {
        env.submitCommandDirect(this, ContactsSetSyncStateCmd(state))
    }

    private fun importContactsSafely(environment: ImEnvironment, contacts: SparseArray<AndroidContact>) {
        try {
            importContactsBatched(environment, contacts, false)
        } catch (ex: VKApiExecutionException) {
            // Codes 9 and 937 are handled the same way: log, mark DONE and block further syncs,
            // while any other code is rethrown.
            if (ex.code == 9) {
                VkTracker.logException(ImEngineException("Flood control: ${contacts.size()}", ex))
                setSyncState(environment, ContactSyncState.DONE)
                contactsSyncBlocked = true
            } else if (ex.code == 937) {
                VkTracker.logException(ImEngineException("To may contacts: ${contacts.size()}", ex))
                setSyncState(environment, ContactSyncState.DONE)
                contactsSyncBlocked = true
            } else {
                throw ex
            }
        }
    }

    /**
     * Every instance equals every other, as both sides reduce to the same constant string.
     */
    override fun equals(other: Any?): Boolean {
        return toString() == (other as? ContactsSyncJob)?.toString()
    }

    override fun hashCode() = toString().hashCode()

    override fun toString(): String = "ContactsSyncJob"

    internal class ContactsSyncJobSerializer : InstantJobSerializer<ContactsSyncJob> {
        override fun serialize(instance: ContactsSyncJob, persistedArgs: PersistedArgs) {
            // do nothing
        }

        /**
         * Nothing is persisted, so a restored job is the same as a fresh one.
         */
        override fun deserialize(persistedArgs: PersistedArgs): ContactsSyncJob {
            return ContactsSyncJob()
        }

        override fun getJobType(): String = "ContactsSyncJob"
    }

    companion object {
        /**
         * Shared by all instances and only ever set to true here, so once set it holds for the
         * rest of the process; access is not synchronized.
         */
        private var contactsSyncBlocked = false
    }
}
