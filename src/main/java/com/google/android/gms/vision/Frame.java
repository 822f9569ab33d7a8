// Stand-in (see README "Stand-ins"): Play services' vision (com.google.android.gms:play-services-vision) is
// served by no registry here; this is the frame its detectors take, with the builder calls the app makes.
package com.google.android.gms.vision;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

/** One image to detect in: a bitmap, or a camera frame's bytes (NV21: the luminance plane first) with its size. */
public class Frame {
    /**
     * These are the codes for getRotation. setRotation stores any int as given, so it does not
     * reject values outside 0 to 3.
     */
    public static final int ROTATION_0 = 0;
    public static final int ROTATION_90 = 1;
    public static final int ROTATION_180 = 2;
    public static final int ROTATION_270 = 3;

    private Bitmap bitmap;
    private ByteBuffer data;
    /**
     * width and height are read only while no bitmap is set. setImageData fills them, and
     * setBitmap leaves them alone, but the bitmap's own size then wins.
     */
    private int width;
    private int height;
    private int format;
    private int id;
    private long timestampMillis;
    private int rotation;

    /**
     * The constructor is private, so frames come only from Builder.
     */
    private Frame() {
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * This is null when the last image given was a bitmap, or when no image was given at all.
     */
    public ByteBuffer getGrayscaleImageData() {
        return data;
    }

    public int getWidth() {
        // Example: setImageData(buf, 640, 480, f) followed by setBitmap with a 100 by 50 bitmap
        // gives 100 here, while the width field still holds 640.
        return bitmap != null ? bitmap.getWidth() : width;
    }

    public int getHeight() {
        return bitmap != null ? bitmap.getHeight() : height;
    }

    public int getFormat() {
        return format;
    }

    public int getId() {
        return id;
    }

    public long getTimestampMillis() {
        return timestampMillis;
    }

    public int getRotation() {
        return rotation;
    }

    public static class Builder {
        /**
         * This is the frame being filled. build hands out this object and replaces it with a copy.
         */
        private Frame frame = new Frame();

        /** A bitmap replaces the bytes given before, and the other way round. */
        public Builder setBitmap(Bitmap bitmap) {
            frame.bitmap = bitmap;
            frame.data = null;
            return this;
        }

        public Builder setImageData(ByteBuffer data, int width, int height, int format) {
            frame.data = data;
            frame.width = width;
            frame.height = height;
            frame.format = format;
            frame.bitmap = null;
            return this;
        }

        public Builder setId(int id) {
            frame.id = id;
            return this;
        }

        public Builder setTimestampMillis(long timestampMillis) {
            frame.timestampMillis = timestampMillis;
            return this;
        }

        public Builder setRotation(int rotation) {
            frame.rotation = rotation;
            return this;
        }

        /** The frame as set so far; the builder goes on with a copy, so later calls leave it as it is. */
        public Frame build() {
            Frame built = frame;
            // The copy is shallow: the built frame and the next one share the same bitmap and byte
            // buffer objects, so a change to the buffer's contents shows in both.
            frame = new Frame();
            frame.bitmap = built.bitmap;
            frame.data = built.data;
            frame.width = built.width;
            frame.height = built.height;
            frame.format = built.format;
            frame.id = built.id;
            frame.timestampMillis = built.timestampMillis;
            frame.rotation = built.rotation;
            return built;
        }
    }
}
