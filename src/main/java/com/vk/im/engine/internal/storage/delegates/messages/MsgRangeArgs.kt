/*
 * Describes one stretch of a dialog's stored history for MsgStorageManager.findRange, which uses
 * the weights when both are set, else localId when it is not 0, else the server id range. The
 * factories put the smaller bound first, so since is never after till.
 */
package com.vk.im.engine.internal.storage.delegates.messages

import com.vk.im.engine.models.Weight

/**
 * A stretch of a dialog's history: between two weights, between two server ids, one message by
 * its local id, or all of it.
 */
class MsgRangeArgs private constructor(
    val dialogId: Int,
    val sinceWeight: Weight? = null,
    val tillWeight: Weight? = null,
    val sinceVkId: Int = 0,
    val tillVkId: Int = 0,
    val localId: Int = 0
) {
    companion object {
        @JvmStatic
        fun of(dialogId: Int, fromWeight: Weight, tillWeight: Weight) =
            MsgRangeArgs(dialogId, sinceWeight = minOf(fromWeight, tillWeight), tillWeight = maxOf(fromWeight, tillWeight))

        @JvmStatic
        fun of(dialogId: Int, fromVkId: Int, tillVkId: Int) = forVkIdRange(dialogId, fromVkId, tillVkId)

        /** The whole history of the dialog. */
        @JvmStatic
        fun of(dialogId: Int) = MsgRangeArgs(dialogId, sinceWeight = Weight.min(), tillWeight = Weight.max())

        @JvmStatic
        fun forVkIdRange(dialogId: Int, fromVkId: Int, tillVkId: Int) =
            MsgRangeArgs(dialogId, sinceVkId = minOf(fromVkId, tillVkId), tillVkId = maxOf(fromVkId, tillVkId))

        /**
         * Only localId is set, so findRange looks the message up by it alone and never uses
         * dialogId.
         */
        @JvmStatic
        fun forLocalId(dialogId: Int, localId: Int) = MsgRangeArgs(dialogId, localId = localId)
    }
}
