/*
 * Gives a player a Surface, made on this TextureView's SurfaceTexture, to draw into, and keeps the
 * view transparent until that Surface exists. The texture listener callbacks do no work
 * themselves. Each one posts a runner to a main-thread Handler, and the runner calls back into
 * onSurfaceTextureReady, updateLayout or releaseSurface. As a result the Surface is made and
 * released only in tasks run on the main looper.
 */
package com.vk.media.player.video.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

/**
 * A plain video picture: a TextureView whose surface a player draws into. The surface's events
 * come to the main thread through the runners (SurfaceTextureAvailableRunner, ReleaseSurfaceRunner),
 * which call back into the view; a player's are told through PlaybackCallbacks (PreparedCallbackRunner,
 * CompletedCallbackRunner). The picture shows only while it has a surface.
 */
public class SimpleVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    /** What a player that draws into the view tells: it is ready, it played to the end. */
    public interface PlaybackCallbacks {
        void onPrepared();

        void onCompleted();
    }

    /**
     * Bound to the main looper, so every posted runner runs on the main thread whatever thread
     * posts it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Surface surface;

    public SimpleVideoView(Context context) {
        this(context, null);
    }

    public SimpleVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    /** The surface came (on the main thread): the picture is drawn into it from now on. */
    void onSurfaceTextureReady(SurfaceTexture texture) {
        // The old Surface is released first, so a second texture never leaves the first texture's
        // Surface alive.
        releaseSurface();
        surface = new Surface(texture);
        refreshView();
    }

    /** The surface went: it is let go and the picture hides. */
    void releaseSurface() {
        if (surface != null) {
            surface.release();
            surface = null;
        }
        updateVisibility();
    }

    void refreshView() {
        updateLayout();
        updateVisibility();
    }

    void updateLayout() {
        requestLayout();
        invalidate();
    }

    void updateVisibility() {
        // alpha, not visibility: a hidden TextureView would never get its surface
        setAlpha(surface != null ? 1f : 0f);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        handler.post(new SurfaceTextureAvailableRunner(this, texture));
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        handler.post(new UpdateLayoutRunner(this));
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        handler.post(new ReleaseSurfaceRunner(this));
        // Returning true lets the TextureView release the SurfaceTexture itself. The Surface made
        // on it is released later, by the posted runner.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
