/*
 * Gives chat rows a single hook, release(), for freeing what they hold.
 */
package com.vk.libvideo.live.views.chat.g;

/** A chat row that holds something (an animation, an image) to let go when it leaves the window. */
public interface Releasable {
    void release();
}
