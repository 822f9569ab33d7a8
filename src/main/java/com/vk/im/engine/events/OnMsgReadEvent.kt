/*
 * Carries a dialog id, a tillMsgId bound and an isIncoming flag for a read update.
 */
package com.vk.im.engine.events

data class OnMsgReadEvent(
    private val changerTag: Any?,
    val dialogId: Int,
    val tillMsgId: Int,
    val isIncoming: Boolean
): Event(changerTag)
