/*
 * Plain constants with no fields or behaviour, one for each message action.
 */
package com.vk.im.ui.components.common

/** An action offered on a message: in its menu and in the chat header while messages are selected. */
enum class MsgAction {
    RETRY,
    REPLY,
    FORWARD,
    PIN,
    UNPIN,
    COPY,
    EDIT,
    DELETE,
    SPAM
}
