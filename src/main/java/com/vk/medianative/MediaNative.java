/*
 * Blurs a bitmap in Java with a separable box filter: a pass along rows, then a pass down columns.
 * The camera-processor and media calls return fixed results. isMediaSupported is always false, the
 * version is always 0 and cameraProcessorLoad never loads a mask. The other calls do nothing.
 */
package com.vk.medianative;

import android.graphics.Bitmap;

/**
 * Stand-in for the native media library: the blur is done in Java (a horizontal and a vertical box pass).
 * The camera mask processor is a device/renderer stand-in: it loads no mask and reports media processing
 * as unsupported, so the camera runs without masks; the encoder's handler types are only held by settings.
 */
public class MediaNative {

    /** Blurs the mutable bitmap in place with the given radius in pixels. */
    public static void blurBitmap(Bitmap bitmap, int radius) {
        // A radius of 0 or less leaves the bitmap untouched.
        if (radius < 1) {
            return;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        // Pixels are read as ARGB ints in row order, with a stride of w.
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        // Row pass from pixels into tmp: h lines of length w, with step 1 between pixels and w
        // between lines.
        boxPass(pixels, tmp, w, h, radius, 1, w);
        // Column pass from tmp back into pixels: w lines of length h, with step w between pixels
        // and 1 between lines.
        boxPass(tmp, pixels, h, w, radius, w, 1);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    /** Averages each run of `len` pixels (step `step`) over a window of 2*radius+1; `lines` runs, `lineStep` apart. */
    private static void boxPass(int[] src, int[] dst, int len, int lines, int radius, int step, int lineStep) {
        // Cost grows with radius, because each output pixel sums up to 2*radius+1 inputs.
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < len; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // The window is clamped to the line, so pixels near an edge average fewer inputs.
                // With radius 2, pixel 0 averages pixels 0..2 (n=3), while pixel 5 of a long line
                // averages pixels 3..7 (n=5).
                for (int k = Math.max(0, i - radius); k <= Math.min(len - 1, i + radius); k++) {
                    int c = src[base + k * step];
                    // Alpha is taken with an unsigned shift so that it stays within 0..255.
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                // Each channel is averaged with integer division, which truncates. Every average
                // stays within 0..255, so the repacked channels never overlap.
                dst[base + i * step] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
            }
        }
    }

    /** The native encoder's handler, which the encoder settings hold. */
    public interface EncoderHandler {
        interface Callback {
        }
    }

    public static boolean isMediaSupported() {
        return false;
    }

    public static int cameraProcessorGetVersion() {
        return 0;
    }

    public static void cameraProcessorCreate() {
    }

    public static void cameraProcessorInit(String resourcesPath, int width, int height) {
    }

    public static boolean cameraProcessorLoad(String maskPath, boolean frontCamera) {
        return false;
    }

    public static void cameraProcessorMouseTap(int eventType, float x, float y) {
    }

    public static void cameraProcessorRelease() {
    }
}
