package com.vk.im.ui.components.msg_send.picker;

/**
 * An item that can present a "Load more" button in the end of a list
 *
 */
public interface LoadMore {
}
