/*
 * Pairs a dialogs history with profile info in one value.
 */
package com.vk.im.engine.models.dialogs

import com.vk.im.engine.models.ProfilesInfo

data class DialogsHistoryExt(
    val history: DialogsHistory,
    val profiles: ProfilesInfo
)
