/*
 * Holds the result of loading more history: the history, the profiles that came with it, the
 * rebuilt adapter entry list and its DiffUtil result.
 */
package com.vk.im.ui.components.msg_list.k

import androidx.recyclerview.widget.DiffUtil
import com.vk.im.engine.models.ProfilesInfo
import com.vk.im.engine.models.messages.MsgHistory
import com.vk.im.ui.components.viewcontrollers.msg_list.entry.AdapterEntryList

data class LoadHistoryModel(
        val history: MsgHistory,
        val newProfiles: ProfilesInfo,
        val entryList: AdapterEntryList,
        val diff: DiffUtil.DiffResult
)
