/*
 * Called by RenderVideo after drawn frames and after first frames.
 */
package com.vk.media.render;

public interface RenderVideoCallback {

    void onFrameDrawn();

    void onFirstFrame();

    void onError(Throwable e);

}
