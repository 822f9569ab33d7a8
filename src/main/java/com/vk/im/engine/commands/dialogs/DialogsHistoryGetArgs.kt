package com.vk.im.engine.commands.dialogs

import com.vk.im.engine.models.Source
import com.vk.im.engine.models.Weight
import com.vk.im.engine.models.dialogs.DialogsFilter

/** A page of the dialog list of [filter]: the dialogs older than [sinceWeight], at most [limit]. */
data class DialogsHistoryGetArgs(
    val sinceWeight: Weight,
    val filter: DialogsFilter,
    val limit: Int,
    val source: Source,
    val isAwaitNetwork: Boolean,
    val changerTag: Any?
)
