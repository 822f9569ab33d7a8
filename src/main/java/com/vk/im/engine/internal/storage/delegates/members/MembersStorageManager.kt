/*
 * Finds users and groups whose domain matches a pattern and returns them as members.
 */
package com.vk.im.engine.internal.storage.delegates.members

import com.vk.core.sqlite.mapRows
import com.vk.im.engine.internal.storage.StorageEnvironment
import com.vk.im.engine.internal.storage.utils.StringMatchStrategy
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.MemberType

/** Users and groups together, as members: looked up by their short address (domain). */
class MembersStorageManager(private val env: StorageEnvironment) {

    /** The users, then the groups, whose domain matches [domain] by [strategy]. */
    fun searchByDomain(domain: String, strategy: StringMatchStrategy): List<Member> {
        // The pattern is used with GLOB, which is case-sensitive and uses * and ? as wildcards.
        val pattern = strategy.toPattern(domain)
        val users = env.database.rawQuery("SELECT id FROM users WHERE domain GLOB ?", arrayOf(pattern))
            .mapRows { Member(MemberType.USER, it.getInt(0)) }
        val groups = env.database.rawQuery("SELECT id FROM groups WHERE domain GLOB ?", arrayOf(pattern))
            .mapRows { Member(MemberType.GROUP, it.getInt(0)) }
        // Users come before groups. An id in both tables appears twice, once for each type.
        return users + groups
    }
}
