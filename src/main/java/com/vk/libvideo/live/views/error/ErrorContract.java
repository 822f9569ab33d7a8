/*
 * A single callback; LiveView's error text calls onRetry when tapped, if a contract was given.
 */
package com.vk.libvideo.live.views.error;

/** What the live's error view does when the user asks to try again. */
public interface ErrorContract {
    void onRetry();
}
