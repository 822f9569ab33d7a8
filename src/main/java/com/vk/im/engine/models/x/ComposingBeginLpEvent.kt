package com.vk.im.engine.models.x

import com.vk.im.engine.models.typing.ComposingType
import com.vk.im.engine.utils.collection.IntSet

/** Members of a dialog began to compose a message. */
data class ComposingBeginLpEvent(
    val dialogId: Int,
    val userIds: IntSet,
    val extra: Int,
    val time: Int,
    val type: ComposingType
) : LpEvent
