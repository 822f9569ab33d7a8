/*
 * UserStorageModel holds a user record for local storage and converts it to and from a Serializer
 * stream. A secondary constructor copies the fields from a User and lets callers override
 * individual ones. serializeTo writes the 25 fields in a fixed order. The private Serializer
 * constructor, reached only through CREATOR, reads them back in that same order, so the two lists
 * must always change together.
 */
package com.vk.im.engine.internal.storage.models

import com.vk.core.serialize.Serializer
import com.vk.core.serialize.Serializer.Creator
import com.vk.core.serialize.Serializer.StreamParcelableAdapter
import com.vk.dto.user.OnlineInfo
import com.vk.im.engine.models.ImageList
import com.vk.im.engine.models.users.User
import com.vk.im.engine.models.users.UserSex

/**
 * As a data class, equals, hashCode and copy cover all 25 fields, so two records that differ only
 * in a sync timestamp are not equal.
 */
data class UserStorageModel(
    val id: Int,
    val contactId: Int?,
    val contactName: String?,
    val domain: String,
    val sex: UserSex,
    val avatar: ImageList,
    val blocked: Boolean,
    val blockedByMe: Boolean,
    val deactivated: Boolean,
    val verified: Boolean,
    val online: OnlineInfo,
    val firstNameNom: String,
    val lastNameNom: String,
    val firstNameAcc: String,
    val lastNameAcc: String,
    val firstNameGen: String,
    val lastNameGen: String,
    val canCall: Boolean,
    val isService: Boolean,
    val friendStatus: Int,
    val mobilePhone: String,
    val isClosed: Boolean,
    val canAccessClosed: Boolean,
    /**
     * Время последнего сохранения данных для пользователей в полном формате
     */
    val syncTimeOverall: Long = 0,
    /**
     * Время последнего сохранения данных для пользователей в сокращенном формате
     */
    val syncTimeOnline: Long = 0
) : StreamParcelableAdapter() {
    /**
     * Every parameter except the two sync times defaults to the matching User value. For example,
     * UserStorageModel(user, syncTimeOnline = t) keeps the user's data, sets syncTimeOnline to t
     * and resets syncTimeOverall to 0, because the sync times are never taken from User.
     */
    constructor(
        user: User,
        id: Int = user.id,
        contactId: Int? = user.contactId,
        contactName: String? = user.contactName,
        domain: String = user.domain,
        sex: UserSex = user.sex,
        avatar: ImageList = user.avatar,
        blocked: Boolean = user.blocked,
        blockedByMe: Boolean = user.blockedByMe,
        deactivated: Boolean = user.deactivated,
        verified: Boolean = user.verified,
        online: OnlineInfo = user.online,
        firstNameNom: String = user.firstNameNom,
        lastNameNom: String = user.lastNameNom,
        firstNameAcc: String = user.firstNameAcc,
        lastNameAcc: String = user.lastNameAcc,
        firstNameGen: String = user.firstNameGen,
        lastNameGen: String = user.lastNameGen,
        canCall: Boolean = user.canCall,
        isService: Boolean = user.isService,
        friendStatus: Int = user.friendStatus,
        mobilePhone: String = user.mobilePhone,
        isClosed: Boolean = user.isClosed,
        canAccessClosed: Boolean = user.canAccessClosed,
        syncTimeOverall: Long = 0,
        syncTimeOnline: Long = 0
    ) : this(
        id, contactId, contactName, domain, sex, avatar, blocked, blockedByMe, deactivated, verified, online, firstNameNom,
        lastNameNom, firstNameAcc, lastNameAcc, firstNameGen, lastNameGen, canCall, isService, friendStatus, mobilePhone, isClosed,
        canAccessClosed, syncTimeOverall, syncTimeOnline
    )

    /**
     * Each read must match the position and type of the write in serializeTo, or every later field
     * is shifted. The non-null assertions throw if domain, a name, mobilePhone, avatar or online
     * comes back null. contactName is the only string field allowed to be null.
     */
    private constructor(serializer: Serializer) : this(
        serializer.readInt(),
        serializer.readNullableInt(),
        serializer.readString(),
        serializer.readString()!!,
        UserSex.fromInt(serializer.readInt()),
        serializer.readStreamParcelable<ImageList>(ImageList::class.java.classLoader)!!,
        serializer.readBoolean(),
        serializer.readBoolean(),
        serializer.readBoolean(),
        serializer.readBoolean(),
        serializer.readStreamParcelable<OnlineInfo>(OnlineInfo::class.java.classLoader)!!,
        serializer.readString()!!,
        serializer.readString()!!,
        serializer.readString()!!,
        serializer.readString()!!,
        serializer.readString()!!,
        serializer.readString()!!,
        serializer.readBoolean(),
        serializer.readBoolean(),
        serializer.readInt(),
        serializer.readString()!!,
        serializer.readBoolean(),   //isClosed
        serializer.readBoolean(),   //canAccessClosed
        serializer.readLong(),
        serializer.readLong()
    )

    override fun serializeTo(serializer: Serializer) {
        serializer.writeInt(id)
        serializer.writeNullableInt(contactId)
        serializer.writeString(contactName)
        serializer.writeString(domain)
        // The sex is stored as its integer code and rebuilt on read through UserSex.fromInt.
        serializer.writeInt(sex.toInt())
        // Nested stream parcelables are read back with their own class's class loader.
        serializer.writeStreamParcelable(avatar)
        serializer.writeBoolean(blocked)
        serializer.writeBoolean(blockedByMe)
        serializer.writeBoolean(deactivated)
        serializer.writeBoolean(verified)
        // online is nested the same way as avatar and must not be null on read.
        serializer.writeStreamParcelable(online)
        serializer.writeString(firstNameNom)
        serializer.writeString(lastNameNom)
        serializer.writeString(firstNameAcc)
        serializer.writeString(lastNameAcc)
        serializer.writeString(firstNameGen)
        serializer.writeString(lastNameGen)
        serializer.writeBoolean(canCall)
        serializer.writeBoolean(isService)
        serializer.writeInt(friendStatus)
        serializer.writeString(mobilePhone)
        serializer.writeBoolean(isClosed)
        serializer.writeBoolean(canAccessClosed)
        // Both timestamps are written last, so the reader takes its final two longs for them.
        serializer.writeLong(syncTimeOverall)
        serializer.writeLong(syncTimeOnline)
    }

    companion object {
        @JvmField
        val CREATOR: Creator<UserStorageModel> = object : Creator<UserStorageModel>() {
            // This is the only path to the private Serializer constructor and therefore the entry
            // point for deserialization.
            override fun createFromSerializer(serializer: Serializer) = UserStorageModel(serializer)

            // Returns an array of i null slots for the caller to fill.
            override fun newArray(i: Int): Array<UserStorageModel?> = arrayOfNulls(i)
        }
    }
}
