/*
 * FULL, TOP, MIDDLE and BOTTOM give the position; the _TAIL variants add the tail.
 */
package com.vk.im.ui.views.msg.bubble

/** Where a message's bubble stands in a run of messages from one sender, and whether it has the tail. */
enum class MsgBubblePart {
    FULL,
    FULL_TAIL,
    TOP,
    TOP_TAIL,
    MIDDLE,
    BOTTOM
}
