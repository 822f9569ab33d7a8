/*
 * Writes a ProfilesSimpleInfo batch into storage and returns the stored state of the same
 * profiles. Contacts, users, emails and groups are merged in that order inside one storage
 * transaction. Each kind goes through its own merge task, and syncTime is passed to the contacts,
 * users and groups tasks. After the transaction the profiles are read back through ProfilesGetCmd,
 * and that result is what the caller receives.
 */
package com.vk.im.engine.internal.merge.etc

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.commands.etc.ProfilesGetCmd
import com.vk.im.engine.commands.etc.ProfilesInfoGetArgs
import com.vk.im.engine.internal.k.MergeTask
import com.vk.im.engine.internal.k.b.EmailsMergeTask
import com.vk.im.engine.internal.k.c.GroupsMergeTask
import com.vk.im.engine.internal.merge.contacts.ContactsMergeTask
import com.vk.im.engine.internal.merge.users.UsersMergeTask
import com.vk.im.engine.models.ProfilesIds
import com.vk.im.engine.models.ProfilesSimpleInfo
import com.vk.im.engine.models.Source

/**
 * Insert profiles to storage
 *
 * @see ProfilesSimpleInfo
 */
class ProfilesMergeTask(
    private val profiles: ProfilesSimpleInfo,
    private val syncTime: Long,
    private val placeContacts: Boolean = false
) : MergeTask<ProfilesSimpleInfo>() {

    override fun doExecute(env: ImEnvironment): ProfilesSimpleInfo {
        val result = ProfilesSimpleInfo()
        env.storageManager.runInTransaction {
            // Contacts
            val contacts = ContactsMergeTask(profiles.contacts, syncTime, placeContacts).execute(env)
            result.addContacts(contacts)

            // Users
            val users = UsersMergeTask(profiles.users, syncTime).execute(env)
            result.setUsers(users)

            // Emails
            val emails = EmailsMergeTask(profiles.emails).execute(env)
            result.setEmails(emails)

            // Groups
            val groups = GroupsMergeTask(profiles.groups, syncTime).execute(env)
            result.setGroups(groups)
        }

        // Fetch profiles from storage
        val cmd = ProfilesGetCmd(with(ProfilesInfoGetArgs.Builder()) {
            // The read runs after the transaction has finished and is made with Source.CACHE, so
            // it returns the rows just merged.
            setSource(Source.CACHE)
            // The ids come from the input profiles, so only the profiles passed in are read back.
            setIds(ProfilesIds().also { it.addInfo(profiles) })
            build()
        })
        // The command is run directly with this task as the caller, and its result is converted to
        // ProfilesSimpleInfo.
        return env.submitCommandDirect(this, cmd).toSimpleInfo()
    }
}
