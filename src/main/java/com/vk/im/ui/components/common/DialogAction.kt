/*
 * Plain constants with no data; DialogActionsHelper.getActions picks which of them a dialog gets.
 */
package com.vk.im.ui.components.common

/** An action offered on a dialog: in the dialogs list's menu and in the chat header. */
enum class DialogAction {
    MARK_AS_READ,
    NOTIFICATIONS_ON,
    NOTIFICATIONS_OFF,
    CLEAR_HISTORY,
    ALLOW_MESSAGES,
    DENY_MESSAGES,
    AUDIO_BTN_VIDEO_CALL,
    VIDEO_BTN_VIDEO_CALL
}
