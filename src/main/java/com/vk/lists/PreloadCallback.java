/*
 * Receives the furthest item position worth preparing, a few rows past the visible ones.
 */
package com.vk.lists;

/**
 * Told when the pagination helper preloads the next page ahead of the user.
 */
public interface PreloadCallback {
    void onPreload(int offset);
}
