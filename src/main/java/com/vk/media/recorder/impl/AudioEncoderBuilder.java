/*
 * Builds an EncoderAudio from an AudioConfig, fitting the config's sample rate and channel count
 * to what the encoder supports and writing the adjusted values back into the config.
 */
package com.vk.media.recorder.impl;

import android.util.Log;

import com.vk.media.recorder.impl.utils.AudioConfig;

class AudioEncoderBuilder {
    private static final String TAG = "a";
    private AudioConfig config;

    /**
     * Returns null if no config was set or EncoderAudio.create returns null.
     */
    EncoderAudio build() {
        if (config == null) {
            Log.e(TAG, "Build failed: audio config is null");
            return null;
        }
        EncoderAudio encoder = EncoderAudio.create();
        if (encoder != null) {
            int[] rates = encoder.getSupportedSampleRates();
            if (rates != null) {
                boolean found = false;
                for (int r : rates) {
                    if (r == config.sampleRate) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    // An unsupported rate falls back to the first listed one: 48000 with rates
                    // {44100, 22050} becomes 44100.
                    config.sampleRate = rates[0];
                }
                encoder.setSampleRate(config.sampleRate);
            }

            int maxChannels = encoder.getMaxChannels();
            // Channels are only clamped down: 2 requested with a maximum of 1 becomes 1.
            if (maxChannels < config.channels) {
                config.channels = maxChannels;
            }
            encoder.setChannels(config.channels);
            encoder.setAudioFormat(2);
            encoder.setBitrate(config.bitrate);
        }
        return encoder;

    }

    void setConfig(AudioConfig config) {
        this.config = config;
    }
}
