/*
 * Turns a VideoConfig into an EncoderVideo. It creates the encoder for the config's codec, then
 * applies width, height, frame rate and an optional profile level. It returns null when the config
 * or its codec is unset, or when creation fails.
 */
package com.vk.media.recorder.impl;

import android.util.Log;

import com.vk.media.recorder.impl.utils.VideoConfig;

class VideoEncoderBuilder {

    private static final String LOG_TAG = "i";
    /* The Video config. */
    private VideoConfig config;

    /**
     * Build video encoder.
     *
     * @return the video encoder
     */
    EncoderVideo build() {
        if (config == null || config.codec == null) {
            Log.e(LOG_TAG, "Build failed: video config is null");
            return null;
        }

        // If create returns null, no settings are applied and the null is returned to the caller.
        EncoderVideo encoder = EncoderVideo.create(config.codec);
        if (encoder != null) {
            encoder.setWidth(config.width);
            encoder.setHeight(config.height);
            encoder.setFrameRate(config.frameRate);
            // Without a profile level in the config, the encoder keeps whatever level it already
            // has.
            if (config.profileLevel != null) {
                encoder.setProfileLevel(config.profileLevel);
            }
        }

        return encoder;
    }

    /**
     * Sets config.
     *
     * @param config the config
     */
    void setConfig(VideoConfig config) {
        this.config = config;
    }
}
