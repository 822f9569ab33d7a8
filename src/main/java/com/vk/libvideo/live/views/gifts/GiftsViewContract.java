/*
 * Lets a caller show or hide the gifts panel with a single toggle call.
 */
package com.vk.libvideo.live.views.gifts;

/** The gifts panel of a live, opened and closed from the write bar. */
public interface GiftsViewContract {
    void toggle();
}
