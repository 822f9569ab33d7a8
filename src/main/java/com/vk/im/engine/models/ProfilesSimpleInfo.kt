/*
 * Holds the user, contact, email and group profiles of a result in four id-keyed SparseArrays and
 * makes them reachable by member type through one lookup map. The map holds the same array objects
 * as the public fields, plus an always-empty UNKNOWN bucket, so writes through addProfile, merge
 * or clear show up in users, contacts, emails and groups. The list and copy constructors build
 * fresh arrays, while the SparseArray constructor keeps the caller's arrays. Serialization writes
 * the four arrays as lists in a fixed order, and the Serializer constructor reads them back in
 * that same order; toBlob/fromBlob and toBase64/fromBase64 wrap that round trip.
 */
package com.vk.im.engine.models

import android.util.Base64
import android.util.SparseArray
import com.vk.core.extensions.containsKey
import com.vk.core.extensions.keys
import com.vk.core.extensions.putAll
import com.vk.core.extensions.values
import com.vk.core.extensions.isEmpty
import com.vk.core.extensions.sparseArrayOf
import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.contacts.Contact
import com.vk.im.engine.models.conversations.Peer
import com.vk.im.engine.models.emails.Email
import com.vk.im.engine.models.groups.Group
import com.vk.im.engine.models.users.User
import com.vk.im.engine.utils.getMemberId
import com.vk.im.engine.utils.getMemberType
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream

class ProfilesSimpleInfo : Serializer.StreamParcelableAdapter {
    val users: SparseArray<User>
    val contacts: SparseArray<Contact>
    val emails: SparseArray<Email>
    val groups: SparseArray<Group>

    /**
     * Keys are MemberType values and values are the same array instances as the fields, cast to
     * Profile, so lookups by type read and write the live buckets.
     */
    private val profilesByType: Map<MemberType, SparseArray<Profile>>

    constructor(
        users: SparseArray<User> = SparseArray(),
        contacts: SparseArray<Contact> = SparseArray(),
        emails: SparseArray<Email> = SparseArray(),
        groups: SparseArray<Group> = SparseArray()
    ) {
        this.users = users
        this.contacts = contacts
        this.emails = emails
        this.groups = groups

        // mapOf keeps insertion order, so iteration over buckets is USER, CONTACT, EMAIL, GROUP,
        // UNKNOWN.
        profilesByType = mapOf(
                MemberType.USER to (users as SparseArray<Profile>),
                MemberType.CONTACT to (contacts as SparseArray<Profile>),
                MemberType.EMAIL to (emails as SparseArray<Profile>),
                MemberType.GROUP to (groups as SparseArray<Profile>),
                MemberType.UNKNOWN to sparseArrayOf<Profile>()
        )
    }

    constructor(
        users: SparseArray<User> = SparseArray(),
        emails: SparseArray<Email> = SparseArray(),
        groups: SparseArray<Group> = SparseArray()
    ) : this(
            users,
            sparseArrayOf(),
            emails,
            groups
    )

    /**
     * Reads lists in the order serializeTo writes them: users, contacts, emails, groups. A null
     * list throws here.
     */
    private constructor(s: Serializer) : this(
            s.readArrayList<User>(User.CREATOR)!!,
            s.readArrayList<Contact>(Contact.CREATOR)!!,
            s.readArrayList<Email>(Email.CREATOR)!!,
            s.readArrayList<Group>(Group.CREATOR)!!
    )

    constructor() : this(
            emptyList<User>(),
            emptyList<Contact>(),
            emptyList<Email>(),
            emptyList<Group>()
    )

    /**
     * Starts from fresh empty arrays and copies entries in, so later changes to this instance's
     * buckets do not touch the arrays of from.
     */
    constructor(from: ProfilesSimpleInfo) : this() {
        mergeIfNotNull(from)
    }

    /**
     * Profiles are split by memberType. A profile whose type is none of the four listed is
     * dropped.
     */
    constructor(profiles: List<Profile>) : this(
        profiles.filter { it.memberType == MemberType.USER } as List<User>,
        profiles.filter { it.memberType == MemberType.CONTACT } as List<Contact>,
        profiles.filter { it.memberType == MemberType.EMAIL } as List<Email>,
        profiles.filter { it.memberType == MemberType.GROUP } as List<Group>
    )

    constructor(
        users: List<User> = emptyList(),
        emails: List<Email> = emptyList(),
        groups: List<Group> = emptyList()
    ) : this(
            users,
            emptyList<Contact>(),
            emails,
            groups
    )

    /**
     * Each list is keyed by id. For duplicate ids the later item wins, e.g. users with ids 5, 5
     * keep one entry, the second user.
     */
    constructor(
        users: List<User> = emptyList(),
        contacts: List<Contact> = emptyList(),
        emails: List<Email> = emptyList(),
        groups: List<Group> = emptyList()
    ) : this(
            SparseArray<User>(users.size).apply { users.forEach { user -> put(user.id, user) } },
            SparseArray<Contact>(contacts.size).apply { contacts.forEach {
                contact -> put(contact.id, contact)
            } },
            SparseArray<Email>(emails.size).apply { emails.forEach {
                email -> put(email.id, email)
            } },
            SparseArray<Group>(groups.size).apply { groups.forEach { group -> put(group.id, group) } }
    )

    /**
     * For each type, entries of from overwrite entries of this with the same id. Both instances
     * hold all five map keys, so the lookup on from finds a bucket.
     */
    fun merge(from: ProfilesSimpleInfo): ProfilesSimpleInfo {
        for ((memberType, profiles) in profilesByType) {
            profiles.putAll(from.profilesByType[memberType]!!)
        }
        return this
    }

    fun mergeIfNotNull(from: ProfilesSimpleInfo?): ProfilesSimpleInfo {
        if (from != null) merge(from)
        return this
    }

    fun addProfiles(profiles: List<Profile>): ProfilesSimpleInfo {
        profiles.forEach { addProfile(it) }
        return this
    }

    /**
     * Unlike the list constructors, this keys the entry by sortKey rather than id. A type with no
     * bucket is ignored.
     */
    fun addProfile(profile: Profile) {
        profilesByType[profile.memberType]?.put(profile.sortKey, profile)
    }

    fun addContacts(contacts: SparseArray<Contact>) {
        this.contacts.putAll(contacts)
    }

    /**
     * The field is read-only, so entries are added to the existing array rather than replacing it.
     */
    fun setUsers(users: SparseArray<User>) {
        this.users.putAll(users)
    }

    fun addUser(user: User) {
        users.put(user.id, user)
        users.put(user.id, user)
    }

    fun setEmails(emails: SparseArray<Email>) {
        this.emails.putAll(emails)
    }

    fun addEmail(email: Email) {
        emails.put(email.id, email)
        emails.put(email.id, email)
    }

    fun setGroups(groups: SparseArray<Group>) {
        this.groups.putAll(groups)
    }

    fun addGroup(group: Group) {
        groups.put(group.id, group)
        groups.put(group.id, group)
    }

    /**
     * Splits the combined sortId into a member type and a member id, then looks up that id in the
     * matching bucket.
     */
    operator fun get(sortId: Int): Profile? = profilesByType[sortId.getMemberType()]?.get(sortId.getMemberId())

    fun getProfile(id: Int?, type: MemberType?): Profile? {
        if (id == null || type == null) return null
        return profilesByType[type]?.get(id)
    }

    fun findProfile(member: Member?): Profile? {
        if (member == null) return null
        return profilesByType[member.type]?.get(member.id)
    }

    /**
     * Only USER, GROUP and EMAIL peer types are looked up. Every other peer type gives false.
     */
    fun hasProfile(type: PeerType, id: Int): Boolean = when (type) {
        PeerType.USER -> users[id] != null
        PeerType.GROUP -> groups[id] != null
        PeerType.EMAIL -> emails[id] != null
        else -> false
    }

    fun hasPeer(peer: Peer): Boolean = hasProfile(peer.type, peer.id)

    /**
     * Throws if the member's type has no bucket in the map.
     */
    fun containsMember(that: Member): Boolean = profilesByType[that.type]!!.containsKey(that.id)

    /**
     * Order here must match the Serializer constructor.
     */
    override fun serializeTo(s: Serializer) {
        s.writeParcelableList(users.values())
        s.writeParcelableList(contacts.values())
        s.writeParcelableList(emails.values())
        s.writeParcelableList(groups.values())
    }

    /**
     * Within a bucket, index order follows SparseArray's ascending key order.
     */
    fun forEachProfile(functions: (Profile) -> Unit) {
        for (profiles in profilesByType.values) {
            val size = profiles.size()
            for (index in 0 until size) {
                val key = profiles.keyAt(index)
                val element = profiles.valueAt(index)
                functions(element)
            }
        }
    }

    /**
     * Clears the shared arrays themselves, so arrays passed into the SparseArray constructor are
     * emptied as well.
     */
    fun clear() {
        for ((_, profiles) in profilesByType) {
            profiles.clear()
        }
    }

    /**
     * True only when every bucket, the UNKNOWN one included, has no entries.
     */
    val isEmpty: Boolean
        get() {
            if (profilesByType.isEmpty()) return true
            for ((_, profiles) in profilesByType) {
                if (!profiles.isEmpty()) return false
            }
            return true
        }

    val isNotEmpty: Boolean
        get() = !isEmpty

    /**
     * The result is concatenated in map order, USER through UNKNOWN.
     */
    fun getProfiles(): List<Profile> {
        return profilesByType.values.map { it.values() }.flatten()
    }

    /**
     * Flag 0 is Base64.DEFAULT, which fromBase64 also uses to decode.
     */
    fun toBase64(): String {
        return Base64.encodeToString(toBlob(), 0)
    }

    fun toBlob(): ByteArray {
        val bos = ByteArrayOutputStream()
        return bos.use({
            val os = DataOutputStream(bos)
            Serializer.forOutput(os).writeParcelable(this)
            bos.toByteArray()
        })
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ProfilesSimpleInfo) return false
        // SparseArray.equals compares identity, so the buckets are compared by keys and values.
        return sameContent(users, other.users)
                && sameContent(contacts, other.contacts)
                && sameContent(emails, other.emails)
                && sameContent(groups, other.groups)
    }

    /**
     * Compares keys and values as ordered lists, so both arrays must hold equal entries under
     * equal ids.
     */
    private fun sameContent(a: SparseArray<*>, b: SparseArray<*>) = a.keys() == b.keys() && a.values() == b.values()




    /**
     * Uses only values, which stays consistent with equals because equal instances hold equal
     * values.
     */
    override fun hashCode(): Int {
        var result = users.values().hashCode()
        result = 31 * result + contacts.values().hashCode()
        result = 31 * result + emails.values().hashCode()
        result = 31 * result + groups.values().hashCode()
        return result
    }

    override fun toString(): String {
        return "ProfilesSimpleInfo(users=$users, contacts=$contacts, emails=$emails, groups=$groups)"
    }

    companion object {
        @JvmField
        val CREATOR: Serializer.Creator<ProfilesSimpleInfo> = object : Serializer.Creator<ProfilesSimpleInfo>() {
            override fun createFromSerializer(s: Serializer): ProfilesSimpleInfo = ProfilesSimpleInfo(s)

            override fun newArray(size: Int): Array<ProfilesSimpleInfo?> = arrayOfNulls(size)
        }

        fun fromBase64(src: String): ProfilesSimpleInfo {
            return fromBlob(Base64.decode(src, 0))
        }

        /**
         * The stream is closed by use after the instance is read. A null result throws.
         */
        fun fromBlob(src: ByteArray): ProfilesSimpleInfo {
            val isi = DataInputStream(ByteArrayInputStream(src))
            isi.use({
                val s = Serializer.forInput(isi)
                return s.readParcelable<ProfilesSimpleInfo>(ProfilesSimpleInfo::class.java.classLoader)!!
            })
        }
    }
}
