/*
 * Models a saved phone contact as a messaging Profile that can be written to and read from a
 * Serializer stream. The Profile members map straight onto the data fields: sort key to id, phone
 * number to phone, and photo URL to avatar. The secondary constructors fill in the optional fields
 * with defaults. serializeTo writes the fields in a fixed order, and the private constructor reads
 * them back in that same order. CREATOR hands that private constructor to the serializer
 * framework.
 */
package com.vk.im.engine.models.contacts

import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.MemberType
import com.vk.im.engine.models.Profile

/**
 * Сохраненный контакт
 */
data class Contact(
        override val id: Int,
        val name: String,
        val phone: String,
        val localPhone: String,
        val localName: String,
        /**
         * Время последней синхронизации контакта
         */
        val syncTime: Long,
        /**
         * Ссылка на аватар
         */
        val avatar: String = "",
        /**
         * Индентификатор контака на устройстве
         */
        val androidId: String? = null,
        /**
         * Контакт с приложением ожидает регистрации
         */
        val newUserPending: Boolean?,
        /**
         * Контакт с приложением зарегестрирован
         */
        val newUser: Boolean,
        /**
         * Внешний индентификатор пользователя
         */
        val userId: Int? = null
) : Serializer.StreamParcelableAdapter(), Profile {

    /**
     * Contacts sort by numeric id, not by name, wherever this key is used.
     */
    override val sortKey: Int
        get() {
            return id
        }

    override val memberType: MemberType
        get() = MemberType.CONTACT

    override val phoneNumber: String
        get() {
            return phone
        }

    /**
     * Computed on first access and then cached. The no-argument toLowerCase follows the device's
     * default locale.
     */
    private val nameForSort: String by lazy {
        name().toLowerCase()
    }

    override fun name(): String {
        return name
    }

    override val photoUrl: String get() {
        return avatar
    }

    /**
     * None of the three secondary constructors can set userId, so it stays null. Only the primary
     * constructor and stream reading supply a user id.
     */
    constructor(id: Int,
                name: String,
                phone: String,
                localPhone: String,
                localName: String,
                syncTime: Long,
                newUserPending: Boolean?,
                newUser: Boolean
    ) : this(id, name, phone, localPhone, localName, syncTime, "", null, newUserPending, newUser, null)

    constructor(id: Int,
                name: String,
                phone: String,
                localPhone: String,
                localName: String,
                syncTime: Long,
                avatar: String,
                newUserPending: Boolean?,
                newUser: Boolean
    ) : this(id, name, phone, localPhone, localName, syncTime, avatar, null, newUserPending, newUser, null)

    constructor(id: Int,
                name: String,
                phone: String,
                localPhone: String,
                localName: String,
                syncTime: Long,
                avatar: String,
                androidId: String?,
                newUserPending: Boolean?,
                newUser: Boolean
    ) : this(id, name, phone, localPhone, localName, syncTime, avatar, androidId, newUserPending, newUser, null)

    /**
     * The read order must match serializeTo field for field. For example, swapping phone and
     * localPhone in only one of the two would silently exchange their values. The !! reads throw
     * if a null string is met where a non-null field expects one. androidId is the only string
     * read that may stay null.
     */
    private constructor(serializer: Serializer) : this(
            id = serializer.readInt(),
            name = serializer.readString()!!,
            phone = serializer.readString()!!,
            localPhone = serializer.readString()!!,
            localName = serializer.readString()!!,
            syncTime = serializer.readLong(),
            avatar = serializer.readString()!!,
            androidId = serializer.readString(),
            newUserPending = serializer.readNullableBoolean(),
            newUser = serializer.readBoolean(),
            userId = serializer.readNullableInt()
    )

    /**
     * When adding a field, append it here and in the serializer constructor at the same position,
     * or older streams will be misread.
     */
    override fun serializeTo(serializer: Serializer) {
        serializer.writeInt(id)
        serializer.writeString(name)
        serializer.writeString(phone)
        serializer.writeString(localPhone)
        serializer.writeString(localName)
        serializer.writeLong(syncTime)
        serializer.writeString(avatar)
        serializer.writeString(androidId)
        serializer.writeNullableBoolean(newUserPending)
        serializer.writeBoolean(newUser)
        serializer.writeNullableInt(userId)
    }

    companion object {

        @JvmField
        val CREATOR: Serializer.Creator<Contact> = object : Serializer.Creator<Contact>() {
            override fun createFromSerializer(`in`: Serializer): Contact {
                return Contact(`in`)
            }

            // Slots start as null until the framework fills them.
            override fun newArray(size: Int): kotlin.Array<Contact?> {
                return arrayOfNulls(size)
            }
        }
    }
}
