package com.vk.im.engine.utils

import com.vk.im.engine.models.MemberType
import com.vk.im.engine.models.PeerType
import com.vk.im.engine.models.dialogs.Dialog

/** The dialogs' ids, for logs. */
fun List<Dialog>.toShortString(): String = joinToString(prefix = "[", postfix = "]") { it.id.toString() }

/** The kind of member a dialog (sort) id stands for; UNKNOWN for a chat. */
fun Int.getMemberType(): MemberType = ImDialogsUtils.getMemberTypeByDialogId(this) ?: MemberType.UNKNOWN

/** The dialog is a chat (of several members). */
fun isChatPeer(dialogId: Int): Boolean = ImDialogsUtils.getPeerTypeByDialogId(dialogId) == PeerType.CHAT

/** The member's own id within its kind, from a dialog (sort) id. */
fun Int.getMemberId(): Int = ImDialogsUtils.dialogIdToMemberId(this)

/** Whether a dialog (sort) id stands for a community. */
fun Int.isGroupMember(): Boolean = getMemberType() == MemberType.GROUP

/** Whether a dialog (sort) id stands for a user. */
fun Int.isUserMember(): Boolean = getMemberType() == MemberType.USER

/** Whether a dialog (sort) id stands for a contact of the device. */
fun Int.isContactMember(): Boolean = getMemberType() == MemberType.CONTACT
