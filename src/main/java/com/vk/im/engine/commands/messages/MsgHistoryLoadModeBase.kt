package com.vk.im.engine.commands.messages

import com.vk.im.engine.models.Direction
import com.vk.im.engine.models.Weight
import com.vk.im.engine.models.messages.MsgIdType

/**
 * Режим загрузки списка сообщений
 */
sealed class MsgHistoryLoadModeBase

/** The callers' other name of the modes' base. */
typealias BaseMsgHistoryLoadMode = MsgHistoryLoadModeBase

/** From the dialog: around the last read incoming message when some are unread, else the latest. */
object MsgHistoryLoadMode : MsgHistoryLoadModeBase() {
    override fun toString() = "MsgHistoryLoadMode"
}

/** The latest messages. */
object MsgHistoryLoadLatestMode : MsgHistoryLoadModeBase() {
    override fun toString() = "MsgHistoryLoadLatestMode"
}

/** Around one message, named by its local or its server id. */
data class MsgHistoryLoadAroundMsgMode(val msgIdType: MsgIdType, val msgId: Int) : MsgHistoryLoadModeBase()

/** A page from a weight (the message at it included) towards [direction]. */
data class MsgHistoryLoadModeSinceWeight(val weight: Weight, val direction: Direction) : MsgHistoryLoadModeBase()
