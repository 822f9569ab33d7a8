/*
 * Draws camera frames through EGL, with a YUV-buffer variant and a 2D-texture variant that share
 * the same gating logic. A render target pushes frames into the private FrameBuffer through the
 * callback registered in attachRenderTarget. getCurrentFrame pulls the newest of them, and draw
 * renders a frame only once shouldSkipFrame lets it through. Attaching a null target resets the
 * buffer and counters and marks the drawable inactive, so getCurrentFrame then returns null.
 */
package com.vk.media.camera;

import lib.media.core.MediaUtils;
import lib.media.utils.frame.Frame;

import com.vk.media.gles.EglDrawable;
import com.vk.media.gles.EglTexture;
import com.vk.media.gles.YUVTexture;

public abstract class CameraDrawable extends EglDrawable {

    /**
     * Shader program passed to the base draw; only Texture2DDrawable assigns it, in its
     * constructor.
     */
    protected int programHandle = 0;
    protected CameraRenderBase.RenderTarget renderTarget;
    protected boolean active = false;

    private final CameraDrawable.FrameBuffer frameBuffer = new CameraDrawable.FrameBuffer();

    protected MediaUtils.FrameConfig frameConfig = new MediaUtils.FrameConfig();

    /**
     * Warm-up counter and last seen timestamp for shouldSkipFrame; reset sets both back to zero.
     */
    protected int skippedFrames = 0;
    protected long lastFrameTime = 0;

    public CameraDrawable(EglTexture texture) {
        super(texture);
    }

    public void setFrameConfig(MediaUtils.FrameConfig frameConfig) {
        this.frameConfig = frameConfig;
    }

    abstract public void draw(Frame pixels, float[] viewProj, float[] texProj, EglDrawable.Flip flip);

    public void attachRenderTarget(CameraRenderBase.RenderTarget renderTarget, boolean mirroredRenderer) {

        if (renderTarget == null) {
            reset();
            this.active = false;
            return;
        }

        active = true;

        getTexture().setFlags(mirroredRenderer, renderTarget.isReady() == false);

        // The warm-up counter restarts only when no target was attached before, so switching from
        // one target to another keeps the current count.
        if (this.renderTarget == null) {
            skippedFrames = 0;
        }

        this.renderTarget = renderTarget;

        renderTarget.setFrameCallback(frameBuffer);
    }

    // Returns true when the frame may be drawn; up to 24 frames are held back
    // until the frame timestamp changes.
    protected boolean shouldSkipFrame(Frame frame) {
        int skipFrames = 24;

        if (active && renderTarget != null) {
            if (frame != null) {
                // A frame passes only if it is ready and either accepts any format or matches
                // frameConfig. Anything else, including a null frame or an inactive drawable,
                // returns false.
                if ((frame.isAnyFormat() || frame.matches(frameConfig))) {
                    if (frame.isReady()) {

                        if (skippedFrames < skipFrames) {
                            skippedFrames++;
                            // Example: a first frame at t=100 stores lastFrameTime and is held
                            // (count 1), and a second at t=100 is held (count 2). A frame at t=133
                            // forces the count to 24 and is drawn, as is every later frame. If the
                            // timestamp never changes, the 25th ready frame is the first drawn. A
                            // stored time of 0 never counts as a change.
                            if (lastFrameTime > 0 && lastFrameTime != frame.getTimestamp()) {
                                skippedFrames = skipFrames;
                                return true;
                            }
                            lastFrameTime = frame.getTimestamp();
                            return false;
                        }

                        return true;
                    }
                }
            }
        }
        return false;
    }

    public void reset() {
        if (renderTarget != null) {
            renderTarget.clear();
        }
        // Releases the frames in both slots; the render target itself stays referenced.
        frameBuffer.release();
        skippedFrames = 0;
        lastFrameTime = 0;
    }

    public Frame getCurrentFrame() {

        Frame frame = null;

        if (active) {
            frame = frameBuffer.takeFrame();
        }

        return frame;
    }


    public static class YUVDrawable extends CameraDrawable {

        public YUVDrawable() {
            super(new YUVTexture());
        }

        @Override
        public void draw(Frame frame, float[] viewProj, float[] texProj, EglDrawable.Flip flip) {
            // shouldSkipFrame returns false for a null frame, so the && short-circuit keeps
            // hasBuffer from being called on null.
            if (shouldSkipFrame(frame) && frame.hasBuffer()) {
                draw(programHandle, viewProj, texProj, flip, frame.getBuffer(), frame.getWidth(), frame.getHeight());
            }
        }
    }

    public static class Texture2DDrawable extends CameraDrawable {

        public Texture2DDrawable() {
            super(new EglTexture(EglTexture.ProgramType.TEXTURE_2D));
            programHandle = createProgram();
        }

        @Override
        public void draw(Frame frame, float[] viewProj, float[] texProj, EglDrawable.Flip flip) {
            if (shouldSkipFrame(frame) && frame.hasTexture()) {
                draw(programHandle, viewProj, texProj, flip, frame.getTextureId(), frame.getWidth(), frame.getHeight());
            }
        }
    }

    /**
     * Two-slot handoff guarded by lock. onFrame swaps the producer's holder with inputSlot,
     * handing the older input frame back to the producer. takeFrame moves the latest input into
     * outputSlot.
     */
    private static class FrameBuffer implements CameraRenderBase.FrameConsumer {

        private final Object lock = new Object();
        private final Frame.Holder inputSlot = new Frame.Holder();
        private final Frame.Holder outputSlot = new Frame.Holder();
        private boolean hasNewFrame = false;

        public void release() {
            inputSlot.frame.release();
            outputSlot.frame.release();
        }

        @Override
        public void onFrame(Frame.Holder pixels) {
            synchronized (lock) {
                hasNewFrame = true;
                inputSlot.swap(pixels);
            }
        }

        public Frame takeFrame() {

            synchronized (lock) {

                if (hasNewFrame) {
                    // Swaps only when a frame arrived since the last take; otherwise the previous
                    // output frame is returned again.
                    inputSlot.swap(outputSlot);
                    hasNewFrame = false;
                }
            }

            Frame frame = null;

            // A frame without a buffer in the output slot yields null.
            if (outputSlot.frame.getBuffer() != null) {
                frame = outputSlot.frame;
            }

            return frame;
        }
    }
}
