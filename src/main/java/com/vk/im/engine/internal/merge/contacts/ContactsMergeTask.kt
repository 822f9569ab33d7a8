/*
 * Saves a batch of loaded contacts and links each matching stored user to its contact. Each
 * contact is copied with changeTime as its sync time, keeping newUserPending from the stored
 * contact with the same id. In one storage transaction, the users whose ids match the contacts'
 * userIds get the contact id and name. Those users and the updated contacts are then saved, and
 * changeTime is stored only when needsTimeUpdate is set. Empty input is returned at once without
 * touching storage.
 */
package com.vk.im.engine.internal.merge.contacts

import android.util.SparseArray
import com.vk.core.extensions.associateBy
import com.vk.core.extensions.isEmpty
import com.vk.core.extensions.mapValues
import com.vk.core.extensions.set
import com.vk.core.extensions.values
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.internal.k.MergeTask
import com.vk.im.engine.models.contacts.Contact
import com.vk.im.engine.utils.collection.keysToIntSet
import com.vk.im.engine.utils.collection.mapToIntCollection

internal class ContactsMergeTask(private val contacts: SparseArray<Contact>,
                                 private val changeTime: Long,
                                 private val needsTimeUpdate: Boolean)
    : MergeTask<SparseArray<Contact>>() {

    override fun doExecute(env: ImEnvironment): SparseArray<Contact> {
        if (contacts.isEmpty()) {
            // если не был загружен ни один, сохраняеть значение синхронизации контактов не нужно
            return contacts
        }

        // Получаем из БД те контакты, которые необходимо обновить
        val ids = contacts.values().mapToIntCollection { it.id }
        val contactsFromDb = env.storageManager.contactsStorage.getByIds(ids)

        val updatedContacts = contacts.mapValues { contact: Contact ->
            contact.copy(syncTime = changeTime, newUserPending = contactsFromDb.get(contact.id)?.newUserPending)
        }

        env.storageManager.runInTransaction {
            // The result has one entry per userId, so contacts that share a userId yield one link.
            val contactsByUserId = contacts.associateBy { it.userId }
            val usersFromDb = env.storageManager.usersStorage.getByIds(contactsByUserId.keysToIntSet())
            for (i in 0 until contactsByUserId.size()) {
                val id = contactsByUserId.keyAt(i)
                val contact = contactsByUserId.valueAt(i)
                // A user id with no stored user is skipped, so no new user rows are created here.
                usersFromDb.get(id)?.apply {
                    val contactName = contact.name
                    // The replacement goes into usersFromDb while the loop walks contactsByUserId,
                    // so the loop's own indices stay fixed.
                    usersFromDb.set(id, this.copy(contactId = contact.id, contactName = contactName))
                }
            }
            env.storageManager.usersStorage.put(usersFromDb.values())
            // The stamped copies are saved, not the incoming contacts.
            env.storageManager.contactsStorage.save(updatedContacts.values())
            if (needsTimeUpdate) {
                env.storageManager.contactsStorage.saveChangeTime(changeTime)
            }
        }

        // The caller gets the copies carrying changeTime as their sync time.
        return updatedContacts
    }
}
