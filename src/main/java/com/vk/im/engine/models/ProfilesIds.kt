/*
 * Collects member ids into four IntSets, one per member type. They can be filled from another
 * ProfilesIds, from the sparse arrays of a ProfilesSimpleInfo, or from Member values and type and
 * id pairs. Every add method changes the sets in place, members of UNKNOWN type are dropped, and
 * equals and hashCode are built from the four sets.
 */
package com.vk.im.engine.models

import android.util.SparseArray
import com.vk.im.engine.utils.collection.IntArraySet
import com.vk.im.engine.utils.collection.IntCollection
import com.vk.im.engine.utils.collection.IntSet

/**
 * Типизированное множество идентификаторов (ID) участников чата, разложенных по типам.
 */
class ProfilesIds(
        /**
         * Множество идентификаторов пользователей
         */
        val users: IntSet = IntArraySet(),

        /**
         * Множество идентификаторов контактов
         */
        val contacts: IntSet = IntArraySet(),

        /**
         * Множество идентификаторов email-контактов
         */
        val emails: IntSet = IntArraySet(),

        /**
         * Множество идентификаторов групп
         */
        val groups: IntSet = IntArraySet()
) {

    /**
     * Merges in place and returns this for chaining; since the targets are sets, ids already
     * present are not duplicated.
     */
    fun addAll(ids: ProfilesIds): ProfilesIds = apply {
        users.addAll(ids.users)
        contacts.addAll(ids.contacts)
        emails.addAll(ids.emails)
        groups.addAll(ids.groups)
    }

    fun addInfo(info: ProfilesSimpleInfo): ProfilesIds = apply {
        // Only the keys of each sparse array are taken; the profile objects themselves are never
        // read.
        users.addAll(ProfilesIds.collectIds(info.users))
        contacts.addAll(ProfilesIds.collectIds(info.contacts))
        emails.addAll(ProfilesIds.collectIds(info.emails))
        groups.addAll(ProfilesIds.collectIds(info.groups))
    }

    fun addMembers(members: Collection<Member>): ProfilesIds = apply {
        // Each member goes through addMember, so UNKNOWN members are skipped without error.
        members.forEach { addMember(it) }
    }

    /**
     * Routes the id into the set matching the member type, so equal numeric ids of different types
     * stay separate.
     */
    fun addMember(member: Member) {
        when (member.type) {
            MemberType.USER -> users.add(member.id)
            MemberType.CONTACT -> contacts.add(member.id)
            MemberType.EMAIL -> emails.add(member.id)
            MemberType.GROUP -> groups.add(member.id)
            MemberType.UNKNOWN -> Unit
        }
    }

    /**
     * Routes a bare type and id the same way addMember does; for example, GROUP with 5 adds 5 to
     * groups only.
     */
    fun addMemberId(type: MemberType, id: Int) {
        when (type) {
            MemberType.USER -> users.add(id)
            MemberType.CONTACT -> contacts.add(id)
            MemberType.EMAIL -> emails.add(id)
            MemberType.GROUP -> groups.add(id)
            MemberType.UNKNOWN -> Unit
        }
    }

    /**
     * Adds the whole collection to the single set for that type, and an UNKNOWN type drops all of
     * the ids.
     */
    fun addMemberIds(type: MemberType, ids: IntCollection) {
        when (type) {
            MemberType.USER -> users.addAll(ids)
            MemberType.CONTACT -> contacts.addAll(ids)
            MemberType.EMAIL -> emails.addAll(ids)
            MemberType.GROUP -> groups.addAll(ids)
            MemberType.UNKNOWN -> Unit
        }
    }

    // Полное содержимое выводится только для данных из сети
    fun describe(src: Source): String {
        // Only network data prints the full id sets; any other source prints just its name, e.g.
        // "MembersIds(CACHE)" for a CACHE source.
        return if (src == Source.NETWORK) toString() else "MembersIds($src)"
    }

    /**
     * True only when all four sets are empty; a single group id makes the whole collection
     * non-empty.
     */
    fun isEmpty(): Boolean = users.isEmpty() && contacts.isEmpty() && emails.isEmpty() && groups.isEmpty()

    fun isNotEmpty(): Boolean = !isEmpty()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ProfilesIds) return false

        // The sets are compared pairwise by type, so user 5 and group 5 never match each other.
        if (users != other.users) return false
        if (contacts != other.contacts) return false
        if (emails != other.emails) return false
        if (groups != other.groups) return false

        return true
    }

    override fun hashCode(): Int {
        // Combines the four set hashes in the same order that equals compares the sets.
        var result = users.hashCode()
        result = 31 * result + contacts.hashCode()
        result = 31 * result + emails.hashCode()
        result = 31 * result + groups.hashCode()
        return result
    }

    override fun toString(): String {
        return "ProfilesIds(users=$users, contacts=$contacts, emails=$emails, groups=$groups)"
    }

    companion object {
        /** The ids (keys) of a sparse array of profiles. */
        @JvmStatic
        fun collectIds(profiles: SparseArray<*>): IntCollection =
            IntArraySet((0 until profiles.size()).map { profiles.keyAt(it) })
    }
}
