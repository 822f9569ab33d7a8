/*
 * Lifecycle contract for presenters: start, stop, pause and destroy callbacks.
 */
package com.vk.libvideo.live.base;

public interface BasePresenter {
    void start();

    void stop();

    void destroy();

    void pause();
}
