/*
 * Keeps cached profiles of four kinds (users, contacts, emails, groups), each in its own
 * EntityIntMap, and lets callers look them up, merge updates in, find missing or expired entries
 * and stream them through a Serializer. The entityMaps table maps each MemberType to the matching
 * map so that lookups and bulk merges can walk every kind in one loop. Its maps are the same
 * objects as the fields, so a change made through either path shows in both. Serialization writes
 * users, contacts, emails and groups in that order, and the private Serializer constructor reads
 * them back in that order.
 */
package com.vk.im.engine.models

import android.util.SparseArray
import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.contacts.Contact
import com.vk.im.engine.models.emails.Email
import com.vk.im.engine.models.groups.Group
import com.vk.im.engine.models.users.User
import com.vk.im.engine.utils.getMemberId
import com.vk.im.engine.utils.getMemberType

/**
 * Primary constructor; every other constructor ends up here, so entityMaps is always built over
 * the four maps passed in.
 */
class ProfilesInfo(

    val users: EntityIntMap<User> = EntityIntMap<User>(0),
    private val contacts: EntityIntMap<Contact> = EntityIntMap<Contact>(0),
    val emails: EntityIntMap<Email> = EntityIntMap<Email>(0),
    val groups: EntityIntMap<Group> = EntityIntMap<Group>(0)

) : Serializer.StreamParcelableAdapter() {

    companion object {
        @JvmField
        val CREATOR: Serializer.Creator<ProfilesInfo> = object : Serializer.Creator<ProfilesInfo>() {
            // Used by Serializer to rebuild an instance through the private stream constructor
            // below.
            override fun createFromSerializer(s: Serializer): ProfilesInfo = ProfilesInfo(s)

            override fun newArray(size: Int): Array<ProfilesInfo?> = arrayOfNulls(size)
        }
    }

    /**
     * The casts let one loop treat every kind alike. UNKNOWN gets a private empty map, so every
     * instance has the same five keys. That is why getValue on another instance's table and the !!
     * lookups succeed for these types.
     */
    @Suppress("UNCHECKED_CAST")
    private val entityMaps: Map<MemberType, EntityIntMap<Profile>> = mapOf(
            MemberType.USER to users as EntityIntMap<Profile>,
            MemberType.CONTACT to contacts as EntityIntMap<Profile>,
            MemberType.EMAIL to emails as EntityIntMap<Profile>,
            MemberType.GROUP to groups as EntityIntMap<Profile>,
            MemberType.UNKNOWN to EntityIntMap<Profile>(0)
    )

    /**
     * Four empty maps.
     */
    constructor() : this(
            EntityIntMap<User>(0),
            EntityIntMap<Contact>(0),
            EntityIntMap<Email>(0),
            EntityIntMap<Group>(0)
    )

    /**
     * Three-kind form; contacts starts empty because it delegates to the EntityIntMap overload
     * below.
     */
    constructor(
            users: SparseArray<User> = SparseArray(0),
            emails: SparseArray<Email> = SparseArray(0),
            groups: SparseArray<Group> = SparseArray(0)
    ) : this(
            EntityIntMap<User>(users),
            EntityIntMap<Email>(emails),
            EntityIntMap<Group>(groups)
    )

    constructor(
            users: EntityIntMap<User> = EntityIntMap(0),
            emails: EntityIntMap<Email> = EntityIntMap(0),
            groups: EntityIntMap<Group> = EntityIntMap(0)) : this(
            users, EntityIntMap<Contact>(0), emails, groups
    )

    constructor(
            users: SparseArray<User> = SparseArray(0),
            contacts: SparseArray<Contact> = SparseArray(0),
            emails: SparseArray<Email> = SparseArray(0),
            groups: SparseArray<Group> = SparseArray(0)
    ) : this(
            EntityIntMap<User>(users),
            EntityIntMap<Contact>(contacts),
            EntityIntMap<Email>(emails),
            EntityIntMap<Group>(groups)
    )

    /**
     * Wraps the profile in a list and routes it by type through the Collection constructor.
     */
    constructor(profile: Profile) : this(listOf(profile))

    /**
     * Each map is taken through its own copy(), so the new instance does not share the map objects
     * of copyFrom.
     */
    constructor(copyFrom: ProfilesInfo) : this(
            copyFrom.users.copy(),
            copyFrom.contacts.copy(),
            copyFrom.emails.copy(),
            copyFrom.groups.copy()
    )

    /**
     * Starts empty and applies to and then from. For an id present in both, from's putAll step
     * runs last.
     */
    constructor(to: ProfilesInfo, from: ProfilesInfo) : this() {
        overwriteWith(to)
        overwriteWith(from)
    }

    constructor(info: ProfilesSimpleInfo) : this(
            info.users,
            info.contacts,
            info.emails,
            info.groups
    )

    /**
     * Profiles of any other class fall through the when without an else and are silently skipped.
     * Entries go straight into cached, keyed by id.
     */
    constructor(profiles: Collection<Profile>) : this() {
        for (p in profiles) {
            when (p) {
                is User -> users.cached.put(p.id, p)
                is Contact -> contacts.cached.put(p.id, p)
                is Email -> emails.cached.put(p.id, p)
                is Group -> groups.cached.put(p.id, p)
            }
        }
    }

    /**
     * Each SparseArray is presized to its list. SparseArray.put replaces an existing key, so a
     * duplicate id keeps the later element.
     */
    constructor(users: List<User>, emails: List<Email>, groups: List<Group>): this(
            EntityIntMap<User>(SparseArray<User>(users.size).apply { users.forEach { put(it.id, it) } }),
            EntityIntMap<Email>(SparseArray<Email>(emails.size).apply { emails.forEach { put(it.id, it) } }),
            EntityIntMap<Group>(SparseArray<Group>(groups.size).apply { groups.forEach { put(it.id, it) } })
    )

    constructor(users: List<User>, contacts: List<Contact>, emails: List<Email>, groups: List<Group>): this(
            EntityIntMap<User>(SparseArray<User>(users.size).apply { users.forEach { put(it.id, it) } }),
            EntityIntMap<Contact>(SparseArray<Contact>(contacts.size).apply { contacts.forEach { put(it.id, it) } }),
            EntityIntMap<Email>(SparseArray<Email>(emails.size).apply { emails.forEach { put(it.id, it) } }),
            EntityIntMap<Group>(SparseArray<Group>(groups.size).apply { groups.forEach { put(it.id, it) } })
    )

    /**
     * memberId carries both kind and id. getMemberType picks the map, and getMemberId gives the
     * key within it. The result is null when nothing is cached.
     */
    operator fun get(memberId: Int): Profile? {
        return entityMaps[memberId.getMemberType()]?.cached?.get(memberId.getMemberId())
    }

    fun toSimpleInfo(): ProfilesSimpleInfo {
        return ProfilesSimpleInfo(
                users.cached,
                contacts.cached,
                emails.cached,
                groups.cached
        )
    }

    /**
     * Keeps in each map only the keys listed for that kind in ids and drops the rest. UNKNOWN is
     * untouched. Returns this for chaining.
     */
    fun removeIds(ids: ProfilesIds): ProfilesInfo = apply {
        users.retainKeys(ids.users)
        contacts.retainKeys(ids.contacts)
        emails.retainKeys(ids.emails)
        groups.retainKeys(ids.groups)
    }

    fun copy() = ProfilesInfo(this)

    /**
     * For each kind, syncWith is run between this map and the matching map of updates, and the ids
     * it returns are filed under that kind.
     */
    fun intersect(updates: ProfilesInfo): ProfilesIds {
        val ids = ProfilesIds()
        entityMaps.forEach { entry ->
            val type = entry.key
            val source = entry.value
            val destination = updates.entityMaps.getValue(type)
            val updateIds = source.syncWith(destination)
            ids.addMemberIds(type, updateIds)
        }
        return ids
    }

    /**
     * Per-kind mergeFrom of the matching map in updates; returns this.
     */
    fun updateFrom(updates: ProfilesInfo): ProfilesInfo = apply {
        entityMaps.forEach { entry ->
            val type = entry.key
            val map = entry.value
            val updatesMap = updates.entityMaps.getValue(type)
            map.mergeFrom(updatesMap)
        }
    }

    fun putAll(profiles: List<Profile>): ProfilesInfo {
        for (p in profiles) {
            putProfile(p)
        }
        return this
    }

    /**
     * Keys by sortKey rather than id, unlike the Collection constructor. The !! throws if
     * memberType has no entry in entityMaps.
     */
    fun putProfile(profile: Profile) = apply {
        entityMaps[profile.memberType]!!.putValue(profile.sortKey, profile)
    }

    /**
     * Uses replaceWith for every kind, unlike updateFrom, which calls the maps' mergeFrom.
     */
    fun mergeFrom(other: ProfilesInfo) {
        entityMaps.forEach { entry ->
            val type = entry.key
            val map = entry.value
            val updatesMap = other.entityMaps.getValue(type)
            map.replaceWith(updatesMap)
        }
    }

    /**
     * Adds every entry of other's maps to this one kind by kind, including UNKNOWN.
     */
    fun overwriteWith(other: ProfilesInfo) {
        entityMaps.forEach { entry ->
            val type = entry.key
            val map = entry.value
            val updatesMap = other.entityMaps.getValue(type)
            map.putAll(updatesMap)
        }
    }

    /**
     * Clears all five maps, UNKNOWN included.
     */
    fun clear() {
        entityMaps.forEach {
            it.value.clear()
        }
    }

    /**
     * A null member yields null rather than throwing.
     */
    fun findProfile(member: Member?): Profile? {
        member ?: return null
        return entityMaps[member.type]
                ?.cached
                ?.get(member.id)
    }

    fun hasCached(member: Member): Boolean {
        // Checks the cached content only. The !! throws if member.type has no map.
        return entityMaps[member.type]!!.contains(member.id)
    }

    fun isPending(member: Member): Boolean {
        // Asks the map whether the id is tracked, which is separate from whether it is cached.
        return entityMaps[member.type]!!.isTracked(member.id)
    }

    fun isMissing(member: Member): Boolean {
        // Missing means only "not cached"; a pending member still counts as missing.
        return !hasCached(member)
    }

    /**
     * Returns the members of the input that have no cached entry, grouped into a ProfilesIds.
     */
    fun collectMissing(members: Collection<Member>): ProfilesIds {
        return ProfilesIds().apply {
            members.forEach { member ->
                if (isMissing(member)) {
                    addMember(member)
                }
            }
        }
    }

    /**
     * Covers only the four named kinds, whereas hasMissed and hasExpired loop over UNKNOWN as
     * well.
     */
    fun collectMissedIds(): ProfilesIds {
        return ProfilesIds(
                users = users.collectMissedExpired(),
                contacts = contacts.collectMissedExpired(),
                emails = emails.collectMissedExpired(),
                groups = groups.collectMissedExpired()
        )
    }

    fun hasMissed(): Boolean = entityMaps.any { it.value.hasMissed() }

    fun hasExpired(): Boolean = entityMaps.any { it.value.hasExpired() }

    fun hasMissedOrExpired(): Boolean = hasMissed() || hasExpired()

    /**
     * Compares only the four kind maps, so the UNKNOWN map never affects equality.
     */
    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            other is ProfilesInfo -> (users == other.users &&
                    contacts == other.contacts &&
                    emails == other.emails &&
                    groups == other.groups)
            else -> false
        }
    }

    /**
     * Uses the same four maps as equals with the usual 31 multiplier, which keeps equal instances
     * hashing alike.
     */
    override fun hashCode(): Int {
        return ((users.hashCode() * 31 +
                contacts.hashCode()) * 31 +
                emails.hashCode()) * 31 +
                groups.hashCode()
    }

    override fun toString(): String {
        return "ProfilesInfo(users=$users, contacts=$contacts, emails=$emails, groups=$groups)"
    }

    /**
     * This write order must match the read order in the private constructor; reordering either
     * side would fill the wrong map on reading.
     */
    override fun serializeTo(s: Serializer) {
        EntityIntMap.serialize(users, s)
        EntityIntMap.serialize(contacts, s)
        EntityIntMap.serialize(emails, s)
        EntityIntMap.serialize(groups, s)
    }

    /**
     * Reads the maps in the order serializeTo wrote them.
     */
    private constructor(s: Serializer) : this(
            EntityIntMap.deserialize(s, User::class.java),
            EntityIntMap.deserialize(s, Contact::class.java),
            EntityIntMap.deserialize(s, Email::class.java),
            EntityIntMap.deserialize(s, Group::class.java)
    )
}
