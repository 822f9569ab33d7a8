/*
 * Group is an immutable group profile that can be written to a Serializer stream and rebuilt from
 * one. serializeTo writes the fields in a fixed order, and the private Serializer constructor
 * reads them back in that same order. CREATOR is the entry point that calls that constructor. The
 * enum fields are stored as ints and mapped back through GroupType.fromInt and GroupStatus.fromId.
 */
package com.vk.im.engine.models.groups

import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.ImageList
import com.vk.im.engine.models.MemberType
import com.vk.im.engine.models.Profile

data class Group(
    override val id: Int = 0,
    val title: String = "",
    val domain: String = "",
    val avatar: ImageList = ImageList(),
    val type: GroupType = GroupType.GROUP,
    override val isVerified: Boolean = false,
    val canSendMsgToMe: Boolean = false,
    val canSendNotifyToMe: Boolean = false,
    val groupStatus: GroupStatus = GroupStatus.NONE,
    val answerMinutes: Int = 0,
    val syncTime: Long = 0L
) : Serializer.StreamParcelableAdapter(), Profile {
    override fun name(): String = title
    override val sortKey: Int get() = id
    override val memberType: MemberType get() = MemberType.GROUP
    /**
     * The small photo is the avatar's image for size 50, or null if the list gives none.
     */
    override val photoSmall: String? get() = avatar.getImage(50)?.getUrl()
    override val images: ImageList? get() = avatar

    /**
     * Arguments are passed by position, so their order must follow the primary constructor's
     * parameter order.
     */
    constructor(group: Group) : this(
            group.id, group.title, group.domain, group.avatar, group.type, group.isVerified, group.canSendMsgToMe,
            group.canSendNotifyToMe, group.groupStatus, group.answerMinutes, group.syncTime)

    /**
     * Reads must follow serializeTo's write order exactly. The !! calls make a null title, domain
     * or avatar throw instead of producing a partial Group.
     */
    private constructor(parcel: Serializer) : this(
            id = parcel.readInt(),
            title = parcel.readString()!!,
            domain = parcel.readString()!!,
            avatar = parcel.readStreamParcelable<ImageList>(ImageList::class.java.classLoader)!!,
            type = GroupType.fromInt(parcel.readInt()),
            isVerified = parcel.readBoolean(),
            canSendMsgToMe = parcel.readBoolean(),
            canSendNotifyToMe = parcel.readBoolean(),
            groupStatus = GroupStatus.fromId(parcel.readInt()),
            answerMinutes = parcel.readInt(),
            syncTime = parcel.readLong())

    override fun serializeTo(s: Serializer) {
        s.writeInt(id)
        s.writeString(title)
        s.writeString(domain)
        s.writeStreamParcelable(avatar)
        s.writeInt(type.getTypeAsInt())
        s.writeBoolean(isVerified)
        s.writeBoolean(canSendMsgToMe)
        s.writeBoolean(canSendNotifyToMe)
        // The status is stored as its id, so an unknown id read back makes GroupStatus.fromId
        // throw.
        s.writeInt(groupStatus.id)
        s.writeInt(answerMinutes)
        s.writeLong(syncTime)
    }

    companion object {
        @JvmField
        val CREATOR: Serializer.Creator<Group> = object : Serializer.Creator<Group>() {
            override fun createFromSerializer(s: Serializer): Group {
                return Group(s)
            }

            override fun newArray(size: Int): kotlin.Array<Group?> {
                return arrayOfNulls(size)
            }
        }
    }
}
