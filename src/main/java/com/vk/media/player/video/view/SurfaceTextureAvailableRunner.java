/*
 * Runnable that, when run, passes the SurfaceTexture captured at construction to the view's
 * onSurfaceTextureReady, so that call can be deferred with its argument fixed beforehand.
 */
package com.vk.media.player.video.view;

import android.graphics.SurfaceTexture;

public final class SurfaceTextureAvailableRunner implements Runnable {

    private final SimpleVideoView view;
    private final SurfaceTexture surfaceTexture;

    public SurfaceTextureAvailableRunner(SimpleVideoView view, SurfaceTexture surfaceTexture) {
        this.view = view;
        this.surfaceTexture = surfaceTexture;
    }

    @Override
    public final void run() {
        view.onSurfaceTextureReady(surfaceTexture);
    }
}
