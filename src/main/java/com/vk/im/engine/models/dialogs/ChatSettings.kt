/*
 * Holds a chat's title, avatar, members and permission flags as an immutable value that can be
 * written to and read back from a Serializer stream. serializeTo writes the fields in a fixed
 * order, and the private constructor reads them back in that same order. CREATOR exposes that
 * constructor so instances can be rebuilt from a stream. The membership flags are derived from
 * isLeft and isKicked.
 */
package com.vk.im.engine.models.dialogs

import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.ImageList
import com.vk.im.engine.models.Member

data class ChatSettings constructor(
		val title: String = "",
		val avatar: ImageList = ImageList(),
		val owner: Member = Member(),
		val admins: Set<Member> = emptySet(),
		val membersCount: Int = 0,
		val membersActive: List<Member> = emptyList(),
		val isCasper: Boolean = false,
		val isChannel: Boolean = false,
		val isKicked: Boolean = false,
		val isLeft: Boolean = false,
		val canInvite: Boolean = false,
		val canChangeInfo: Boolean = false,
		val canChangePinnedMsg: Boolean = false,
		val canPromoteUsers: Boolean = false,
		val canModerate: Boolean = false,
		val canCopy: Boolean = false,
		val casperChatLink: String = "") : Serializer.StreamParcelableAdapter() {

	/**
	 * Computed once at construction, like isJoined; true only when neither isLeft nor isKicked is
	 * set.
	 */
	val isMember: Boolean = !isLeft && !isKicked

	val isJoined: Boolean = !isLeft && !isKicked

	/**
	 * Distinguishes leaving from being removed: isLeft=true with isKicked=false gives true, but if
	 * both are true the result is false.
	 */
	val isLeftNotKicked: Boolean = isLeft && !isKicked

	val hasAvatar: Boolean get() = avatar.hasImages()

	/**
	 * An owner id of 0 is treated as having no owner.
	 */
	fun hasOwner(): Boolean = owner.id != 0

	/**
	 * The write order must match the private constructor's read order exactly, so adding or
	 * reordering a field means changing both together.
	 */
	override fun serializeTo(s: Serializer) = with(s) {
		writeString(title)
		writeStreamParcelable(avatar)
		writeStreamParcelable(owner)
		writeSet(admins)
		writeInt(membersCount)
		writeList(membersActive)
		writeBoolean(isCasper)
		writeBoolean(isChannel)
		writeBoolean(isKicked)
		writeBoolean(isLeft)
		writeBoolean(canInvite)
		writeBoolean(canChangeInfo)
		writeBoolean(canChangePinnedMsg)
		writeBoolean(canPromoteUsers)
		writeBoolean(canModerate)
		writeBoolean(canCopy)
		writeString(casperChatLink)
	}

	/**
	 * Any null string, parcelable or collection read here throws NullPointerException through !!
	 * instead of falling back to the defaults.
	 */
	private constructor(s: Serializer) : this(
			title = s.readString()!!,
			avatar = s.readStreamParcelable<ImageList>(ImageList::class.java.classLoader)!!,
			owner = s.readStreamParcelable<Member>(Member::class.java.classLoader)!!,
			admins = s.readArraySet(Member.CREATOR)!!,
			membersCount = s.readInt(),
			membersActive = s.readArrayList(Member.CREATOR)!!,
			isCasper = s.readBoolean(),
			isChannel = s.readBoolean(),
			isKicked = s.readBoolean(),
			isLeft = s.readBoolean(),
			canInvite = s.readBoolean(),
			canChangeInfo = s.readBoolean(),
			canChangePinnedMsg = s.readBoolean(),
			canPromoteUsers = s.readBoolean(),
			canModerate = s.readBoolean(),
			canCopy = s.readBoolean(),
			casperChatLink = s.readString()!!)

	companion object {
		@JvmField val CREATOR: Serializer.Creator<ChatSettings> = object : Serializer.Creator<ChatSettings>() {
			override fun createFromSerializer(s: Serializer) = ChatSettings(s)

			override fun newArray(size: Int) = arrayOfNulls<ChatSettings?>(size)
		}
	}
}
