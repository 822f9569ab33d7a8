package com.vk.im.engine.models.messages

import com.vk.im.engine.models.ProfilesInfo

/** A slice of a dialog's history together with the profiles its messages show. */
class MsgHistoryExt(
    val history: MsgHistory = MsgHistory(),
    val profiles: ProfilesInfo = ProfilesInfo()
)
