/*
 * Wraps one ProfilesInfo of users, contacts, emails and groups in an event that carries a
 * changerTag. Both secondary constructors build that ProfilesInfo from four collections, each
 * defaulting to empty, so callers pass only the kinds that changed.
 */
package com.vk.im.engine.events

import android.util.SparseArray
import com.vk.core.extensions.sparseArrayOf
import com.vk.im.engine.models.EntityIntMap
import com.vk.im.engine.models.ProfilesInfo
import com.vk.im.engine.models.contacts.Contact
import com.vk.im.engine.models.emails.Email
import com.vk.im.engine.models.groups.Group
import com.vk.im.engine.models.users.User

class OnProfilesUpdateEvent(
    changerTag: Any?,
    val profiles: ProfilesInfo
): Event(changerTag) {

    @JvmOverloads
    constructor(
        changerTag: Any?,
        users: EntityIntMap<User> = EntityIntMap(),
        contacts: EntityIntMap<Contact> = EntityIntMap(),
        emails: EntityIntMap<Email> = EntityIntMap(),
        groups: EntityIntMap<Group> = EntityIntMap()
    ) : this(changerTag, ProfilesInfo(users, contacts, emails, groups))

    constructor(
        changerTag: Any?,
        users: SparseArray<User> = sparseArrayOf(),
        contacts: SparseArray<Contact> = sparseArrayOf(),
        emails: SparseArray<Email> = sparseArrayOf(),
        groups: SparseArray<Group> = sparseArrayOf()
    ) : this(changerTag, ProfilesInfo(users, contacts, emails, groups))

    /**
     * Plain class, so this override sets the printed form; it shows profiles and leaves out
     * changerTag.
     */
    override fun toString(): String {
        return "OnProfilesUpdateEvent(profiles=$profiles)"
    }
}
