/*
 * Reads the requested ids from contacts storage and splits them into found and missed. The two
 * sets are packed into an EntityIntMap with an empty third set.
 */
package com.vk.im.engine.commands.contacts

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.cmd.BaseImEngineCmd
import com.vk.im.engine.models.EntityIntMap
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.contacts.Contact
import com.vk.im.engine.utils.collection.IntArraySet
import com.vk.im.engine.utils.collection.IntCollection

/**
 * Contacts by id. Only the device's storage holds contacts (they come from the contacts sync), so
 * every source reads it; the ids not stored are missed.
 */
class ContactsGetByIdsCmd @JvmOverloads constructor(
    private val ids: IntCollection,
    private val source: Source = Source.CACHE,
    private val awaitNetwork: Boolean = false,
    private val changerTag: Any? = null
) : BaseImEngineCmd<EntityIntMap<Contact>>() {

    override fun onExecute(env: ImEnvironment): EntityIntMap<Contact> {
        val stored = env.storageManager.contactsStorage.getByIds(ids)
        val missed = IntArraySet()
        // An id is missed when its key is absent from the stored map; e.g. ids {1, 2, 3} with only
        // 1 and 3 stored give missed {2}.
        ids.forEach { if (stored.indexOfKey(it) < 0) missed.add(it) }
        return EntityIntMap(stored, missed, IntArraySet())
    }

    /**
     * All four constructor values take part, so two commands differing only in changerTag are
     * unequal.
     */
    override fun equals(other: Any?) = other is ContactsGetByIdsCmd && other.ids == ids && other.source == source &&
        other.awaitNetwork == awaitNetwork && other.changerTag == changerTag

    /**
     * Uses only ids and source, a subset of the fields equals compares, so equal commands still
     * hash alike.
     */
    override fun hashCode() = ids.hashCode() * 31 + source.hashCode()

    override fun toString() = "ContactsGetByIdsCmd(ids=$ids, source=$source)"
}
