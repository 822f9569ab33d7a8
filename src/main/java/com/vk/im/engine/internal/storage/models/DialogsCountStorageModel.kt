/*
 * Stores a dialog count for one DialogsFilter together with its phase value.
 */
package com.vk.im.engine.internal.storage.models

import com.vk.im.engine.models.dialogs.DialogsFilter

data class DialogsCountStorageModel(
        val filter: DialogsFilter,
        val count: Int,
        val phase: Int
)
