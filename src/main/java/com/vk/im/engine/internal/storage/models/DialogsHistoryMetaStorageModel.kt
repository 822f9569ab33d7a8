/*
 * Immutable record of dialogs-history metadata: an optional filter, oldest weight, fully-fetched
 * flag and phase id.
 */
package com.vk.im.engine.internal.storage.models

import com.vk.im.engine.models.Weight
import com.vk.im.engine.models.dialogs.DialogsFilter

/**
 * Equality and copy() cover all four fields, including a null filter.
 */
data class DialogsHistoryMetaStorageModel(
    val filter: DialogsFilter?,
    val oldestWeight: Weight,
    val fullyFetched: Boolean,
    val phaseId: Int
)
