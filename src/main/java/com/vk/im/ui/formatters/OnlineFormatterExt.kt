package com.vk.im.ui.formatters

import com.vk.core.formatters.OnlineFormatter
import com.vk.im.engine.models.ProfilesInfo
import com.vk.im.engine.models.dialogs.DialogMember

/** A chat member's presence: "online" or when last seen, nothing for a community or an unknown profile. */
fun OnlineFormatter.getOnlineStatusForDialogMember(member: DialogMember, info: ProfilesInfo): CharSequence =
    getOnlineStatusForProfile(info.findProfile(member.member))
