/*
 * Five connection states; the enum carries no text or data of its own.
 */
package com.vk.im.ui.components.viewcontrollers.dialog_header.info

/** What the chat header says of the connection in place of the status line. */
enum class RefreshInfo {
    CONNECTED,
    CONNECTING,
    DISCONNECTED,
    WAIT_FOR_NETWORK,
    REFRESHING
}
