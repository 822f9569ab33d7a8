/*
 * Holds a chat's preview data (title, avatar, admin and chat ids, channel flags, member count, and
 * member, user and group lists) and writes it to and reads it back from a Serializer stream.
 * serializeTo writes the fields in a fixed order, and the private Serializer constructor, reached
 * through CREATOR, reads them back in that same order, so the two must change together. Equality
 * and hashing cover every constructor field, including the private adminId.
 */
package com.vk.im.engine.models.chats

import com.vk.core.serialize.Serializer
import com.vk.core.serialize.Serializer.Creator
import com.vk.core.serialize.Serializer.StreamParcelableAdapter
import com.vk.im.engine.models.ImageList
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.groups.Group
import com.vk.im.engine.models.users.User

class ChatPreview(
        val title: String = "",
        val avatar: ImageList = ImageList(),
        private val adminId: Int = 0,
        val chatId: Int = 0,
        val isChannel: Boolean = false,
        val isCasperChat: Boolean = false,
        val membersCount: Int = 0,
        val membersList: List<Member> = emptyList(),
        val users: List<User> = emptyList(),
        val groups: List<Group> = emptyList()
) : StreamParcelableAdapter() {

    /**
     * Rebuilds an instance from a stream, and each !! throws if the title, avatar or any list
     * comes back null.
     */
    private constructor(s: Serializer) : this(
            title = s.readString()!!,
            avatar = s.readStreamParcelable<ImageList>(ImageList::class.java.classLoader)!!,
            adminId = s.readInt(),
            chatId = s.readInt(),
            isChannel = s.readBoolean(),
            isCasperChat = s.readBoolean(),
            membersCount = s.readInt(),
            membersList = s.readStreamParcelableList<Member>(Member::class.java.classLoader)!!,
            users = s.readStreamParcelableList<User>(User::class.java.classLoader)!!,
            groups = s.readStreamParcelableList<Group>(Group::class.java.classLoader)!!
    )


    /**
     * The write order must mirror the read order. adminId and chatId are both ints, so swapping
     * them on one side would silently exchange their values rather than fail.
     */
    override fun serializeTo(s: Serializer) {
        s.writeString(title)
        s.writeStreamParcelable(avatar)
        s.writeInt(adminId)
        s.writeInt(chatId)
        s.writeBoolean(isChannel)
        s.writeBoolean(isCasperChat)
        s.writeInt(membersCount)
        s.writeStreamParcelableList(membersList)
        s.writeStreamParcelableList(users)
        s.writeStreamParcelableList(groups)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ChatPreview) return false

        if (title != other.title) return false
        if (avatar != other.avatar) return false
        if (adminId != other.adminId) return false
        if (chatId != other.chatId) return false
        if (isChannel != other.isChannel) return false
        if (isCasperChat != other.isCasperChat) return false
        if (membersCount != other.membersCount) return false
        if (membersList != other.membersList) return false
        if (users != other.users) return false
        if (groups != other.groups) return false

        return true
    }

    /**
     * Folds the fields in with the usual 31 multiplier, counting booleans as 1 or 0. For example,
     * a title hash of 5 and an avatar hash of 2 give 31*5+2=157 before adminId is added, and equal
     * previews hash alike.
     */
    override fun hashCode(): Int {
        var result = title.hashCode()
        result = 31 * result + avatar.hashCode()
        result = 31 * result + adminId
        result = 31 * result + chatId
        result = 31 * result + (if (isChannel) 1 else 0)
        result = 31 * result + (if (isCasperChat) 1 else 0)
        result = 31 * result + membersCount
        result = 31 * result + membersList.hashCode()
        result = 31 * result + users.hashCode()
        result = 31 * result + groups.hashCode()
        return result
    }

    override fun toString(): String {
        return "ChatPreview(title=$title, avatar=$avatar, adminId=$adminId, chatId=$chatId," +
                " isChannel=$isChannel, isCasperChat=$isCasperChat, membersCount=$membersCount," +
                " membersList=$membersList, users=$users, groups=$groups)"
    }

    companion object {

        /**
         * JvmField exposes CREATOR as a static field of ChatPreview rather than through a
         * companion getter.
         */
        @JvmField
        val CREATOR = object : Creator<ChatPreview>() {
            override fun createFromSerializer(s: Serializer): ChatPreview {
                return ChatPreview(s)
            }

            // Returns an array of nulls of the requested size for the caller to fill.
            override fun newArray(size: Int): Array<ChatPreview?> {
                return arrayOfNulls(size)
            }
        }
    }
}
