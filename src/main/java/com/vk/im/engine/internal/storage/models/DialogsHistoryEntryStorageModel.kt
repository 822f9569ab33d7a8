/*
 * Links a dialog to one message by its local and server ids, with a Weight.
 */
package com.vk.im.engine.internal.storage.models

import com.vk.im.engine.models.Weight

data class DialogsHistoryEntryStorageModel(
        val dialogId: Int,
        val msgLocalId: Int,
        val msgVkId: Int,
        val weight: Weight
)
