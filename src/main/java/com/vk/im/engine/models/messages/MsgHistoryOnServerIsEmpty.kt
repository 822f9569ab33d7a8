package com.vk.im.engine.models.messages

/**
 * Whether the server said that a dialog has no messages at all, and in which storage phase it
 * said so (an answer of an older phase may be out of date).
 */
data class MsgHistoryOnServerIsEmpty(
    val dialogId: Int,
    val isOnServerEmpty: Boolean,
    val phase: Int
)
