/*
 * Writes a Bitmap into a file as JPEG at a fixed quality.
 */
package com.vk.medianative;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the native JPEG encoder of libmedianative, which can't be had: encodes with
 * Bitmap.compress.
 */
public final class MediaImageEncoder {

    /**
     * JPEG quality on the 0 to 100 scale that Bitmap.compress takes.
     */
    private static final int QUALITY = 90;

    private MediaImageEncoder() {
    }

    /** Writes the bitmap to file as JPEG; false when it could not be written. */
    public static boolean encodeJpeg(Bitmap bitmap, File file) {
        // try-with-resources closes the stream even when compress returns false. An IOException on
        // opening or closing the file yields false.
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
        } catch (IOException e) {
            return false;
        }
    }
}
