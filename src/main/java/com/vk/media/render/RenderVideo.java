/*
 * Renders the frames of renderTexture through a RenderDrawable onto the main EGL surface and, when
 * enabled, onto a second background surface. setTexture, usually reached through postSetTexture
 * and TextureSizeTask, chooses which SurfaceTexture is the main target; an existing background
 * surface can be promoted to main. A view size change marks drawState active, so the next render
 * pass draws nothing, clears the flag and renders again; the next frame actually drawn then fires
 * onFirstFrame. The drawable exists only between onContextCreated and releaseResources, and render
 * does nothing while it is null.
 */
package com.vk.media.render;

import android.graphics.SurfaceTexture;
import android.view.TextureView.SurfaceTextureListener;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import lib.media.core.MediaUtils;
import com.vk.media.logging.Logger;

import com.vk.media.gles.EglDrawable;
import com.vk.media.gles.EglUtils;
import com.vk.media.render.g.RenderDrawable;
import com.vk.media.render.g.RenderDrawable2D;

import java.lang.ref.WeakReference;

public class RenderVideo extends RenderBase {

    /**
     * Wraps the caller's listener so that texture destruction first releases whichever EGL surface
     * uses that texture.
     */
    private final RenderTextureListener textureListener;
    /**
     * Shared draw flags: active marks a size change whose next pass must skip drawing, and
     * released records that the first frame after that change was reported.
     */
    private final RenderDrawable2D.DrawState drawState = new RenderDrawable2D.DrawState();
    /**
     * Optional second output, drawn after the main surface only while enabled is set.
     */
    private final RenderBase.EglSurface backgroundState = new RenderBase.EglSurface();

    private RenderDrawable drawable = null;

    public RenderVideo(Logger logger, int width, int height, RenderVideoCallback callback, @NonNull SurfaceTextureListener listener, RenderTexture.TextureErrorListener errorListener) {
        super(logger, null, errorListener);
        this.textureListener = new RenderTextureListener(this, listener);
        this.callback = callback;
        init(width, height);
    }

    /**
     * Identifies a texture by its hashCode for log lines, or by the text null.
     */
    private String describeTexture(@Nullable SurfaceTexture texture) {
        StringBuilder sb = new StringBuilder();
        sb.append("Texture=").append(texture == null ? "null" : texture.hashCode()).append("");
        return sb.toString();
    }

    private void log(String msg) {
        logger.log("RenderVideo", msg);
    }

    /**
     * Releases the background surface only when it wraps this exact texture; errors are logged and
     * swallowed so the listener can still forward the callback.
     */
    private void releaseBackgroundTexture(SurfaceTexture texture) {
        try {
            if (backgroundState.surface == texture) {
                backgroundState.release();
            }
        } catch (Exception e) {
            log("error releaseBackgroundTexture");
        }
    }

    private void releaseTargetTexture(SurfaceTexture texture) {
        try {
            if (targetSurface.surface == texture) {
                targetSurface.release();
            }
        } catch (Exception e) {
            log("error releaseTargetTexture");
        }
    }

    /**
     * Equal sizes do nothing, for example 1080x1920 to 1080x1920; any difference updates the main
     * surface size in place, then rearms both draw flags.
     */
    private void setViewSize(int width, int height) {
        MediaUtils.Size size = getViewSize();
        if (size.getWidth() != width || size.getHeight() != height) {
            MediaUtils.Size newSize = new MediaUtils.Size(width, height);
            log("setViewSize: " + size.toString() + " -> " + newSize.toString());
            size.set(newSize);
            this.drawState.set(newSize);
            this.drawState.setReleased(false);
            this.drawState.setActive(true);
        }
    }

    private void drawFrame() {
        // While a size change is pending, this pass draws nothing; render clears the flag and
        // draws again.
        if (drawState.isActive()) {
            return;
        }

        drawable.drawFrame(renderTexture.getTextureId(), textureTransform, viewTransform, EglDrawable.Flip.NO_FLIP);

        // Reports only the first frame drawn after each size change.
        if (!drawState.isReleased()) {
            drawState.setReleased(true);
            callback.onFirstFrame();
        }
    }

    private void drawBackgroundFrame() {
        if (!backgroundState.enabled) {
            return;
        }
        // an empty background size falls back to the view size
        MediaUtils.Size size = backgroundState.size.isEmpty() ? getViewSize() : backgroundState.size;
        // The viewport is set before makeCurrent, from the background's own size or the view size.
        EglUtils.setViewport(size.getWidth(), size.getHeight());
        // If the surface cannot be made current, nothing is drawn or swapped.
        if (backgroundState.makeCurrent()) {
            drawFrame();
            backgroundState.swapBuffers();
        }
    }

    private void drawMainFrame() {
        MediaUtils.Size size = getViewSize();
        EglUtils.setViewport(size.getWidth(), size.getHeight());
        if (getSurface().makeCurrent()) {
            drawFrame();
            getSurface().swapBuffers();
        }
    }

    /**
     * Returns the main surface's size object itself, so setViewSize changes it through size.set.
     */
    private MediaUtils.Size getViewSize() {
        return getSurface().size;
    }

    /**
     * Drops the drawable, which render needs, and releases the draw state.
     */
    private void releaseResources() {
        if (this.drawable != null) {
            this.drawable.release(true);
            this.drawable = null;
        }
        drawState.release();
    }

    public void setTexture(int width, int height, SurfaceTexture texture) {
        setViewSize(width, height);

        // A test-mode drawer is reset on each texture set, even when the texture is unchanged.
        if (drawable != null && drawable.isTestMode()) {
            drawable.getTestDrawer().reset();
        }

        if (getSurface().surface != texture) {
            if (backgroundState.surface == texture) {
                // the texture is already rendered in the background: move that surface to the main one
                log("set new texture equals background: disable background rendering " + describeTexture(texture));
                getSurface().release();
                getSurface().set(backgroundState);
                // The background state is disabled and cleared after the copy so that it no longer
                // refers to the promoted surface and never draws or releases it.
                backgroundState.enabled = false;
                backgroundState.set(null);
            } else {
                log("set new texture: disable background rendering new" + describeTexture(texture) + ", old" + describeTexture(backgroundState.surface));
                backgroundState.release();
                backgroundState.set(null);

                // Neither the main nor the background surface wraps the texture, so a new main
                // surface is created on it.
                createSurface(texture, true);
            }
        } else {
            log("new texture is same as old " + describeTexture(texture));
        }
    }

    /**
     * Unlike postResize, this renders at once on the calling thread.
     */
    public void resize(int width, int height) {
        setViewSize(width, height);
        render();
    }

    public void postSetTexture(SurfaceTexture newTexture, int width, int height) {
        // A null texture or a missing handler drops the request without any log.
        if (newTexture != null && getHandler() != null) {
            post(new TextureSizeTask(this, width, height, newTexture));
        }
    }

    public void postResize(final int width, final int height) {
        post(new ResizeTask(this, width, height));
    }

    @Override
    protected void onSurfaceDestroyed(Object surface) {
        log("onSurfaceDestroyed");
        // Release errors are logged so that releaseResources and the base class still run.
        try {
            backgroundState.release();
            getSurface().release();
        } catch (Exception e) {
            log("Error release EGL surface onSurfaceDestroyed");
        }
        releaseResources();
        drawState.reset();
        super.onSurfaceDestroyed(surface);
    }

    @Override
    protected boolean render() {
        // Fails without drawing when the base render fails or no context has yet created a
        // drawable.
        if (super.render() == false || drawable == null) {
            return false;
        }

        try {
            drawMainFrame();
            drawBackgroundFrame();
            // After a resize, both passes above skip drawing; the flag is then cleared and the
            // nested render draws both surfaces and calls onFrameDrawn, after which this call
            // calls it again.
            if (drawState.isActive()) {
                drawState.setActive(false);
                render();
            }
            callback.onFrameDrawn();
        } catch (Throwable e) {
            log("can't draw error=" + e);
            return false;
        }
        return true;
    }

    @Override
    protected void onContextCreated() {
        // A new context needs a new drawable, so the old one is released first.
        releaseResources();
        drawable = RenderDrawable.Companion.create(renderTexture);
    }

    public RenderTextureListener getTextureListener() {
        return textureListener;
    }

    /**
     * Holds the renderer weakly; available and size-changed events pass on only while it is
     * running, but destruction always passes on.
     */
    public class RenderTextureListener implements SurfaceTextureListener {

        @NonNull
        private final SurfaceTextureListener listener;
        private final WeakReference<RenderVideo> videoRef;

        RenderTextureListener(@NonNull RenderVideo video, SurfaceTextureListener listener) {
            this.videoRef = new WeakReference<>(video);
            this.listener = listener;
        }

        private boolean isVideoReady() {
            RenderVideo video = getVideo();
            return video != null && video.isRunning();
        }

        private RenderVideo getVideo() {
            return videoRef.get();
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            logger.log("RenderTextureListener", "onSurfaceTextureAvailable");
            if (isVideoReady()) {
                listener.onSurfaceTextureAvailable(surface, width, height);
            }
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            logger.log("RenderTextureListener", "onSurfaceTextureDestroyed");
            // Both surfaces are checked because the texture may back either one.
            releaseTargetTexture(surface);
            releaseBackgroundTexture(surface);
            return listener.onSurfaceTextureDestroyed(surface);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            logger.log("RenderTextureListener", "onSurfaceTextureSizeChanged");
            if (isVideoReady())
                listener.onSurfaceTextureSizeChanged(surface, width, height);
        }

        /**
         * Frame updates are not forwarded.
         */
        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    }

}
