/*
 * Adds the codec MIME type, H.264 by default, and a frame size that stays 0x0 until set.
 */
package com.vk.media.recorder.impl.utils;

/**
 * The streamer's video config: the codec and frame size over the defaults of {@link BaseVideoConfig}
 * (bitrate, frame rate, key frame interval, profile level).
 */
public class VideoConfig extends BaseVideoConfig {
    public String codec = "video/avc";
    public int width;
    public int height;
}
