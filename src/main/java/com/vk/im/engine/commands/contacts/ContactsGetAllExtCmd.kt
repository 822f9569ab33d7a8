/*
 * Runs ContactsGetAllCmd with the same source and awaitNetwork, then gathers every contact id and
 * every linked user id into one ProfilesIds. It resolves them with a single ProfilesGetCmd and
 * returns the list and the profiles together.
 */
package com.vk.im.engine.commands.contacts

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.cmd.BaseImEngineCmd
import com.vk.im.engine.commands.etc.ProfilesGetCmd
import com.vk.im.engine.commands.etc.ProfilesInfoGetArgs
import com.vk.im.engine.models.MemberType
import com.vk.im.engine.models.ProfilesIds
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.contacts.ContactListExt

/**
 * All the contacts (ContactsGetAllCmd) with the profiles of the contacts and of the users they are
 * linked to.
 */
class ContactsGetAllExtCmd(private val source: Source, private val awaitNetwork: Boolean = false) : BaseImEngineCmd<ContactListExt>() {

    override fun onExecute(env: ImEnvironment): ContactListExt {
        val contacts = env.submitCommandDirect(this, ContactsGetAllCmd(source, awaitNetwork))
        val ids = ProfilesIds()
        contacts.forEach { contact ->
            ids.addMemberId(MemberType.CONTACT, contact.id)
            // A contact with no linked user adds only its CONTACT id.
            contact.userId?.let { ids.addMemberId(MemberType.USER, it) }
        }
        // Profiles are read from cache whatever the source, so with a network source they are
        // those the preceding contacts merge stored.
        val info = env.submitCommandDirect(this, ProfilesGetCmd(ProfilesInfoGetArgs.Builder()
            .setIds(ids).setSource(Source.CACHE).build()))
        return ContactListExt(contacts, info)
    }

    override fun toString() = "ContactsGetAllExtCmd(source=$source)"
}
