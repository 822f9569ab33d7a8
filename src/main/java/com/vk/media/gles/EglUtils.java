/*
 * Static GL helpers; the private constructor keeps the class from being instantiated.
 */
package com.vk.media.gles;

/**
 * Stand-in for the GL helpers (no GL context can be had here).
 */
public final class EglUtils {

    private EglUtils() {
    }

    public static void setViewport(int width, int height) {
    }
}
