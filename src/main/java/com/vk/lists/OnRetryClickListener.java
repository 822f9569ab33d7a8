/*
 * Called with no arguments when a retry control is tapped.
 */
package com.vk.lists;

public interface OnRetryClickListener {
    void onRetryClick();
}
