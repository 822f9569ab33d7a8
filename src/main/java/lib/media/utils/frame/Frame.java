/*
 * Holds one frame's pixels or texture with its size and timestamp, refilled in place through set
 * so frame objects can be reused. matches checks a frame against a FrameConfig by exact size
 * unless the frame is marked any-format. isReady needs content and a positive size. Holder lets
 * two slots exchange frames, and FrameTimer logs the draw rate.
 */
package lib.media.utils.frame;

import android.util.Log;

import java.nio.ByteBuffer;

import lib.media.core.MediaUtils;

/**
 * One camera frame as the render targets hand it on: its pixels (a buffer) or a texture, its size
 * and time. A frame of no format matches any frame config.
 */
public class Frame {
    private ByteBuffer buffer;
    private int textureId;
    private int width;
    private int height;
    private long timestamp;
    private boolean anyFormat;

    /**
     * Overwrites every field at once; the buffer is kept by reference, not copied.
     */
    public void set(ByteBuffer buffer, int textureId, int width, int height, long timestamp, boolean anyFormat) {
        this.buffer = buffer;
        this.textureId = textureId;
        this.width = width;
        this.height = height;
        this.timestamp = timestamp;
        this.anyFormat = anyFormat;
    }

    public boolean isAnyFormat() {
        return anyFormat;
    }

    public boolean matches(MediaUtils.FrameConfig config) {
        // A null config never matches. An any-format frame matches every config, and the rest need
        // equal sides, e.g. a 640x480 frame fails a 480x640 config.
        return config != null && (anyFormat || (config.width() == width && config.height() == height));
    }

    /** Ready once it holds pixels or a texture of a size. */
    public boolean isReady() {
        return (hasBuffer() || hasTexture()) && width > 0 && height > 0;
    }

    public boolean hasBuffer() {
        return buffer != null;
    }

    public boolean hasTexture() {
        // A texture id of 0 counts as no texture.
        return textureId != 0;
    }

    public ByteBuffer getBuffer() {
        return buffer;
    }

    public int getTextureId() {
        return textureId;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Clears content, size and time but leaves anyFormat set, so a released any-format frame still
     * matches every config while isReady is false.
     */
    public void release() {
        buffer = null;
        textureId = 0;
        width = 0;
        height = 0;
        timestamp = 0;
    }

    /** A slot that holds a frame; two slots trade frames without copying. */
    public static class Holder {
        public Frame frame = new Frame();

        /**
         * Exchanges only the references; neither frame's contents move.
         */
        public void swap(Holder other) {
            Frame f = frame;
            frame = other.frame;
            other.frame = f;
        }
    }

    /** Counts the frames drawn and logs their rate once a second. */
    public static class FrameTimer {
        private final String tag;
        private long start;
        private int frames;

        public FrameTimer(String tag) {
            this.tag = tag;
        }

        /**
         * A nowMs of 0 is taken as not started. The tick that closes a window is counted in that
         * window, and the next window starts at zero frames.
         */
        public void tick(long nowMs) {
            if (start == 0) {
                start = nowMs;
            }
            frames++;
            if (nowMs - start >= 1000) {
                // Integer division: e.g. 61 frames over 1000 ms logs 61, and 45 frames over 1500
                // ms logs 30.
                Log.d(tag, "fps: " + frames * 1000 / (nowMs - start));
                start = nowMs;
                frames = 0;
            }
        }
    }
}
