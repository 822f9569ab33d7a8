/*
 * For CACHE, the stored contacts are returned. Any other source calls account.getContactList with
 * extended=1, parses the answer as profiles and hands them to ProfilesMergeTask, whose merged
 * contacts become the result.
 */
package com.vk.im.engine.commands.contacts

import com.vk.api.internal.MethodCall
import com.vk.core.extensions.values
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.cmd.BaseImEngineCmd
import com.vk.im.engine.internal.api_parsers.ProfilesParser
import com.vk.im.engine.internal.merge.etc.ProfilesMergeTask
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.contacts.Contact

/**
 * All the contacts that the server matched from the device's contacts: from storage (CACHE), or
 * loaded from the server (NETWORK, ACTUAL) with their users and stored.
 */
class ContactsGetAllCmd(private val source: Source, private val awaitNetwork: Boolean = false) : BaseImEngineCmd<List<Contact>>() {

    override fun onExecute(env: ImEnvironment): List<Contact> {
        if (source == Source.CACHE) return env.storageManager.contactsStorage.getAll()
        val call = MethodCall.Builder().method("account.getContactList").args("extended", 1).awaitNetwork(awaitNetwork).build()
        val profiles = env.apiManager.execute(call, ProfilesParser)
        // The merge is stamped with env.currentTime and stores what it merges, so a later CACHE
        // call reads these contacts; the list order is that of the merged map's values.
        return ProfilesMergeTask(profiles, env.currentTime, true).execute(env).contacts.values()
    }

    override fun toString() = "ContactsGetAllCmd(source=$source)"
}
