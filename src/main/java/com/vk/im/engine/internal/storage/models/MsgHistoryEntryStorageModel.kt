package com.vk.im.engine.internal.storage.models

import com.vk.im.engine.models.Weight

/**
 * Хранилищная модель записи msg-history
 * [weight] - вес записи в истории
 * [hasSpaceBefore] - true, если перед записью есть разрыв в истории
 * [hasSpaceAfter] - true, если после записи есть разрыв в истории
 * [phase] - фаза, в которой была получена запись (msg)
 */
data class MsgHistoryEntryStorageModel(
    val dialogId: Int = 0,
    val localId: Int = 0,
    val vkId: Int = 0,
    val isHidden: Boolean = false,
    val weight: Weight = Weight.default,
    val hasSpaceBefore: Boolean = false,
    val hasSpaceAfter: Boolean = false,
    val phase: Int = 0
) : Comparable<MsgHistoryEntryStorageModel> {

    /**
     * Ordering looks only at weight, so it can disagree with equals: entries with the same weight
     * but different ids compare as 0, and a sorted set would keep just one.
     */
    override fun compareTo(other: MsgHistoryEntryStorageModel): Int {
        return weight.compareTo(other.weight)
    }

}
