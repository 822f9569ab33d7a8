/*
 * Runs rendering on a HandlerThread of its own. init starts that thread and, on it, makes the
 * drawables and sizes the producer's SurfaceTexture. The texture's frame callback posts onRender
 * back onto the same thread. render takes a frame only while running, not paused and holding a
 * target surface. releaseResources drops the target surface and quits the thread. queueEvent runs
 * a task inline when there is no thread yet, while post drops it.
 */
package com.vk.media.render;

import android.graphics.SurfaceTexture;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.TextureView;

import com.vk.media.gles.EglTexture;

import com.vk.media.logging.Logger;

import lib.media.core.MediaUtils;

/**
 * Stand-in for the GL renderer base (no EGL context can be had here): a render thread that owns
 * the texture the producer draws into and the target surface frames go to, and that runs
 * render() for each new frame. Drawing itself is done by the GL stand-ins, which draw nothing.
 */
public abstract class RenderBase {

    /** Whether frames are rendered. */
    public enum RenderingState {
        RENDER, PAUSE
    }

    /** A surface frames are drawn to, with its size. */
    public static class EglSurface {
        public SurfaceTexture surface;
        public final MediaUtils.Size size = new MediaUtils.Size();
        public boolean enabled;

        /** Takes over another surface; null leaves none. */
        public void set(EglSurface other) {
            if (other == null) {
                surface = null;
                enabled = false;
                size.set(new MediaUtils.Size());
            } else {
                surface = other.surface;
                enabled = other.enabled;
                size.set(other.size);
            }
        }

        public boolean makeCurrent() {
            return surface != null;
        }

        public void swapBuffers() {
        }

        /**
         * The size is kept; only the reference and the enabled flag are cleared.
         */
        public void release() {
            surface = null;
            enabled = false;
        }
    }

    protected final Logger logger;
    protected final RenderTexture renderTexture;
    protected final EglSurface targetSurface = new EglSurface();
    protected final float[] textureTransform = new float[16];
    protected final float[] viewTransform = new float[16];
    protected RenderVideoCallback callback;

    // The camera renderer's side (CameraRenderBase): the camera's texture, the matrices it is drawn
    // with, the display's size and the newest frame's time.
    protected final EglTexture cameraTexture = new EglTexture(EglTexture.ProgramType.TEXTURE_EXT);
    protected final float[] mvpMatrix = new float[16];
    protected final float[] texMatrix = new float[16];
    protected final MediaUtils.Size displaySize = new MediaUtils.Size();
    protected long frameTimestamp;
    protected TextureView.SurfaceTextureListener surfaceListener;

    private HandlerThread thread;
    private Handler handler;
    /**
     * Volatile because the render thread reads these while other threads change them through
     * releaseResources and setRenderingState.
     */
    private volatile boolean running;
    private volatile RenderingState renderingState = RenderingState.RENDER;

    public RenderBase(Logger logger, Object sharedContext, RenderTexture.TextureErrorListener errorListener) {
        this.logger = logger;
        this.renderTexture = new RenderTexture(errorListener);
        // Both transforms start as identity, so until setTransform is called the view transform
        // leaves a frame unchanged.
        Matrix.setIdentityM(textureTransform, 0);
        Matrix.setIdentityM(viewTransform, 0);
    }

    /** Starts the render thread; the context's drawables are made on it. */
    protected void init(int width, int height) {
        thread = new HandlerThread("vk-render");
        thread.start();
        handler = new Handler(thread.getLooper());
        // Set before the setup task is posted, so the first frame after setup passes the running
        // check in render.
        running = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                onContextCreated();
                SurfaceTexture texture = renderTexture.getSurfaceTexture();
                // When RenderTexture has no texture, no size is set and no frame callback is
                // installed, so frames never trigger onRender.
                if (texture != null) {
                    texture.setDefaultBufferSize(width, height);
                    texture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
                        @Override
                        public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                            // Posting keeps every render on the render thread, in the order the
                            // frames arrive.
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    onRender();
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    /** The camera renderer's: its surface's events go to the listener. */
    public RenderBase(TextureView.SurfaceTextureListener listener) {
        // This constructor does not call init; until a subclass does, there is no render thread
        // and queueEvent runs tasks inline.
        this(null, null, null);
        surfaceListener = listener;
        Matrix.setIdentityM(mvpMatrix, 0);
        Matrix.setIdentityM(texMatrix, 0);
    }

    protected void onContextCreated() {
        initDrawables();
    }

    /** Makes the drawables, on the render thread. */
    protected void initDrawables() {
    }

    /** Renders a frame: false when nothing is to be drawn. */
    protected boolean onRender() {
        return render();
    }

    /** Runs the task on the render thread, or here while there is none. */
    public void queueEvent(Runnable task) {
        // Read once into a local, so the null check and the post see the same handler.
        Handler h = handler;
        if (h != null) {
            h.post(task);
        } else {
            // releaseResources does not clear the handler, so after it, tasks are posted to a
            // looper that has quit, and the platform drops them.
            task.run();
        }
    }

    /** The surface frames go to, while there is one. */
    protected EglSurface currentSurface() {
        return targetSurface.surface != null ? targetSurface : null;
    }

    protected boolean isPortraitOrientation() {
        // A square display counts as portrait, and so does the 0x0 size held before any is set.
        return displaySize.getHeight() >= displaySize.getWidth();
    }

    protected void resetFrameState() {
        frameTimestamp = 0;
    }

    protected void releaseResources(Object currentEglCtx) {
        targetSurface.release();
        running = false;
        HandlerThread t = thread;
        if (t != null) {
            // quitSafely still runs tasks that are already due. running is cleared before this, so
            // any render among those tasks returns false.
            t.quitSafely();
            thread = null;
        }
    }

    /** Takes the newest frame; false when nothing is to be drawn. */
    protected boolean render() {
        if (!running || renderingState == RenderingState.PAUSE || targetSurface.surface == null) {
            return false;
        }
        renderTexture.update(textureTransform);
        return true;
    }

    protected void createSurface(SurfaceTexture surface, boolean enabled) {
        // Unlike EglSurface.set, this leaves the size as it was.
        targetSurface.surface = surface;
        targetSurface.enabled = enabled;
    }

    protected void onSurfaceDestroyed(Object surface) {
    }

    public EglSurface getSurface() {
        return targetSurface;
    }

    public Handler getHandler() {
        return handler;
    }

    public void post(Runnable task) {
        Handler h = handler;
        if (h != null) {
            h.post(task);
        }
    }

    public boolean isRunning() {
        return running;
    }

    public void setRenderingState(RenderingState state) {
        renderingState = state;
    }

    /** The texture the producer draws into, once the render thread made it. */
    public SurfaceTexture getSurfaceTexture() {
        return renderTexture.getSurfaceTexture();
    }

    /** The view's transform of the frame; null keeps the current one. */
    public void setTransform(float[] matrix) {
        if (matrix != null) {
            // At most 16 values are copied: a longer array has its tail ignored, and a 9-value
            // array changes only the first 9 entries and keeps the rest.
            System.arraycopy(matrix, 0, viewTransform, 0, Math.min(matrix.length, viewTransform.length));
        }
    }
}
