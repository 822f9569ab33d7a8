package com.vk.media.gles;

/**
 * Stand-in for the EGL context holder (no EGL context can be had here): the recorders are handed
 * it with each frame and draw nothing with it.
 */
public class EglBase {
}
