/*
 * Names an edited message by dialog id and msgId, forwarding changerTag to Event.
 */
package com.vk.im.engine.events

data class OnMsgEditEvent(
    private val changerTag: Any?,
    val dialogId: Int,
    val msgId:Int
): Event(changerTag)
