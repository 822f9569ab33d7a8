package com.vk.im.ui.components.msg_send.picker.location;

/**
 * Each onStart should be matched by an onStop when the map is hidden or detached.
 */
public interface MapLifecycle
{
    /**
     * On activity start/view attach/show.
     */
    void onStart();

    /**
     * On activity stop/view detach/hide.
     */
    void onStop();
}
