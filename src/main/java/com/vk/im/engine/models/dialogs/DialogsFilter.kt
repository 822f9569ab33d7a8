/*
 * Names the subsets of dialogs that a list can be limited to; it holds no logic of its own.
 */
package com.vk.im.engine.models.dialogs

/** Which dialogs a list shows. */
enum class DialogsFilter {
    ALL,
    MAIN,
    UNREAD,
    REQUESTS,
    BUSINESS_NOTIFY
}
