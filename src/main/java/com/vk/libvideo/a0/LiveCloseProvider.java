/*
 * Contract for showing a close dialog, closing the stream and dismissing live.
 */
package com.vk.libvideo.a0;

public interface LiveCloseProvider {

    void showCloseDialog();

    void closeStream();

    void dismissLive();
}
