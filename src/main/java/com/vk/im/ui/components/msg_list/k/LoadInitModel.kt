/*
 * Holds the result of the first message-list load: int-keyed dialogs, message history, profiles,
 * the delete-for-all checkbox state, the open mode and the adapter entry list built from them.
 */
package com.vk.im.ui.components.msg_list.k

import com.vk.im.engine.models.EntityIntMap
import com.vk.im.engine.models.ProfilesInfo
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.messages.MsgHistory
import com.vk.im.ui.components.msg_list.MsgListOpenMode
import com.vk.im.ui.components.viewcontrollers.msg_list.entry.AdapterEntryList

data class LoadInitModel(
        val dialogs: EntityIntMap<Dialog>,
        val history: MsgHistory,
        val profilesInfo: ProfilesInfo,
        val deleteForAllChecked: Boolean,
        val openMode: MsgListOpenMode,
        val entryList: AdapterEntryList
)
