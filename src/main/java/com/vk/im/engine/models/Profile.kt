/*
 * Sets out what the messaging screens read from a member, with default bodies so an implementer
 * needs only id and name(). The defaults build on one another: memberId defaults to id, sortKey
 * maps memberType and memberId to a dialog id, and displayName and the case-specific names fall
 * back to name(). isOnline reads onlineInfo, and toMember pairs memberType with memberId.
 */
package com.vk.im.engine.models

import com.vk.dto.user.OnlineInfo
import com.vk.dto.user.VisibleStatus
import com.vk.im.engine.models.users.UserNameCase
import com.vk.im.engine.models.users.UserSex
import com.vk.im.engine.utils.ImDialogsUtils

/**
 * A user, group, e-mail or contact as the messaging screens show it. Kotlin implementers give its
 * members as properties, so the interface is Kotlin (Profile.java, the same interface in Java, is
 * left out of the build for this).
 */
interface Profile : WithId {

    fun name(): String

    fun isBlocked(): Boolean = false

    val photoUrl: String
        get() = ""

    val memberType: MemberType
        get() = MemberType.UNKNOWN

    val memberId: Int
        get() = id

    val sortKey: Int
        get() = ImDialogsUtils.memberIdToDialogId(memberType, memberId)

    val displayName: String
        get() = name()

    fun isCallable(): Boolean = false

    val photoSmall: String?
        get() = ""

    val sex: UserSex
        get() = UserSex.UNKNOWN

    fun isDeactivated(): Boolean = false

    val onlineInfo: OnlineInfo
        get() = VisibleStatus.DEFAULT

    val images: ImageList?
        get() = Defaults.emptyImages

    val isVerified: Boolean
        get() = false

    val phoneNumber: String
        get() = ""

    /**
     * Only a visible status that is present and online counts; a null status gives false.
     */
    fun isOnline(): Boolean = onlineInfo.visibleStatus?.isOnline == true

    fun isMobile(): Boolean = false

    fun getNameInCase(nameCase: UserNameCase): String = name()

    fun getFullNameInCase(nameCase: UserNameCase): String = name()

    /**
     * The short name defaults to an empty string, unlike the other name getters, which fall back
     * to name().
     */
    fun getShortNameInCase(nameCase: UserNameCase): String = ""

    fun toMember(): Member = Member(memberType, memberId)

    object Defaults {
        @JvmStatic
        val emptyImages = ImageList()
    }
}
