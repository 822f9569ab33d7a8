/*
 * These are the values passed to VcCallback.onHide. Ordinals follow the order in which the eight
 * constants are declared.
 */
package com.vk.im.ui.components.msg_search.vc;

public enum HideReason {
    BACK,
    EMPTY_TAP,
    BOTTOM_BAR,
    NAV_BACK,
    FRAGMENT_SWITCHED,
    ERROR,
    MSG_SEND,
    INVALIDATE,
}
