/*
 * Engine command that loads hints and all contacts and merges them into one profile set. It
 * returns a ContactsList holding the sorted profiles, that set and a ContactsListState. onExecute
 * goes in a fixed order: hints (optionally refreshed first), contacts, merge, picking of new
 * users, state building, then sorting through ContactsListBuilder. Building the state also
 * reconciles the stored contact sync state with the READ_CONTACTS permission, posting an event and
 * saving the state when it changes. It also stores the request time the first time it is read.
 * equals and hashCode use all six constructor values, so commands built with the same arguments
 * compare equal.
 */
package com.vk.im.ui.components.contacts.tasks

import android.Manifest.permission
import com.vk.core.extensions.toList
import com.vk.core.network.TimeProvider
import com.vk.core.util.hasPermission
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.cmd.BaseImEngineCmd
import com.vk.im.engine.commands.contacts.ContactsGetAllExtCmd
import com.vk.im.engine.commands.contacts.HintsGetCmd
import com.vk.im.engine.commands.messages.MsgSearchLoadHintsCmd
import com.vk.im.engine.events.OnContactsSyncStateChangedEvent
import com.vk.im.engine.models.Profile
import com.vk.im.engine.models.ProfilesSimpleInfo
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.contacts.ContactListExt
import com.vk.im.engine.models.contacts.ContactSyncState
import com.vk.im.ui.ImUiPrefs
import com.vk.im.ui.components.contacts.ContactsList
import com.vk.im.ui.components.contacts.ContactsListState
import com.vk.im.ui.components.contacts.SortOrder

/**
 * changerTag is only put into OnContactsSyncStateChangedEvent and used for equality.
 */
class ContactsListLoadCmd(private val limit: Int,
                          private val hintCount: Int,
                          private val updateHints: Boolean,
                          private val source: Source,
                          private val sort: SortOrder,
                          private val changerTag: Any?) : BaseImEngineCmd<ContactsList>() {

    companion object

    /**
     * friendRequests is passed through unchanged, and onExecute always supplies an empty list.
     */
    private fun createState(env: ImEnvironment, hints: List<Profile>, newContacts: List<Profile>, friendRequests: List<Profile>): ContactsListState {
        val syncStatus = updateSyncState(env)
        val lastRequestSyncTime = getOrInitSyncTime()
        val contactListLoaded = env.storageManager.contactsStorage.isContactListLoaded()
        val hasNewLocalContacts = env.storageManager.contactsSyncStats.hasNewContacts()
        return ContactsListState(
            syncStatus,
            lastRequestSyncTime,
            env.config.contactsRequestInterval,
            hints,
            friendRequests,
            newContacts,
            contactListLoaded,
            hasNewLocalContacts,
            sort
        )
    }

    /**
     * Keeps contacts that are flagged newUser, have a userId, and have newUserPending set to true
     * or null, and replaces each with its user profile. mapNotNull drops a contact whose userId
     * has no entry in users.
     */
    private fun filterNewUsers(profiles: ProfilesSimpleInfo): List<Profile> {
        return profiles.contacts.toList()
            .asSequence()
            .filter { it.newUser && it.newUserPending != false && it.userId != null }
            .mapNotNull { profiles.users[it.userId!!] }
            .toList()
    }

    /**
     * With READ_CONTACTS granted, a null or NOT_PERMITTED state becomes PERMITTED. Without it, a
     * null or PERMITTED state becomes NOT_PERMITTED, and any other stored state is left as is. For
     * example, a stored NOT_PERMITTED with the permission now granted becomes PERMITTED, is posted
     * as an event and is saved with the current time.
     */
    private fun updateSyncState(env: ImEnvironment): ContactSyncState {
        var syncStatus = env.storageManager.contactsStorage.getSyncState()
        var update = false
        if (env.config.appContext.hasPermission(permission.READ_CONTACTS)) {
            if (syncStatus == null || syncStatus == ContactSyncState.NOT_PERMITTED) {
                update = true
                syncStatus = ContactSyncState.PERMITTED
            }
        } else if (syncStatus == null || syncStatus == ContactSyncState.PERMITTED) {
            update = true
            syncStatus = ContactSyncState.NOT_PERMITTED
        }
        if (update) {
            env.postEvent(this, OnContactsSyncStateChangedEvent(syncStatus, changerTag))
            env.storageManager.contactsStorage.setSyncState(syncStatus, TimeProvider.currentTime())
        }
        // The state is never null here, because a null stored state always goes into one of the
        // two update branches.
        return syncStatus!!
    }

    private fun getOrInitSyncTime(): Long {
        val time = ImUiPrefs.contactsRequestTime
        if (time < 0L) {
            // not stored yet: remember the current time
            ImUiPrefs.contactsRequestTime = System.currentTimeMillis()
            return ImUiPrefs.contactsRequestTime
        }
        return time
    }

    private fun loadHints(env: ImEnvironment): List<Profile> {
        // The refresh command is submitted before HintsGetCmd, so the hints are read after it has
        // run.
        if (updateHints) {
            env.submitCommandDirect(this, MsgSearchLoadHintsCmd())
        }
        return env.submitCommandDirect(this, HintsGetCmd(hintCount, source))
    }

    private fun loadContacts(env: ImEnvironment): ContactListExt {
        return env.submitCommandDirect(this, ContactsGetAllExtCmd(source, true))
    }

    override fun onExecute(env: ImEnvironment): ContactsList {
        val hints = loadHints(env)
        val contacts = loadContacts(env)
        // Hint profiles are added into the contacts' profile info, so the new-user filter and the
        // sorted list work on one combined set.
        val profilesInfo = contacts.profilesInfo.toSimpleInfo().apply { addProfiles(hints) }
        val newUsers = filterNewUsers(profilesInfo)
        val state = createState(env, hints, newUsers, emptyList())
        val profiles = ContactsListBuilder.build(profilesInfo, sort)
        return ContactsList(profiles, profilesInfo, state)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        return other is ContactsListLoadCmd &&
                limit == other.limit &&
                hintCount == other.hintCount &&
                updateHints == other.updateHints &&
                source == other.source &&
                sort == other.sort &&
                changerTag == other.changerTag
    }

    /**
     * Folds the same six fields as equals with the multiplier 31, so commands that are equal also
     * get equal hash codes.
     */
    override fun hashCode(): Int {
        var result = limit
        result = 31 * result + hintCount
        result = 31 * result + (if (updateHints) 1 else 0)
        result = 31 * result + source.hashCode()
        result = 31 * result + sort.hashCode()
        result = 31 * result + (changerTag?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ContactsListLoadCmd(limit=$limit, hintCount=$hintCount, updateHints=$updateHints, source=$source, sort=$sort, changerTag=$changerTag)"
    }

}
