/*
 * Collects the settings a concrete streamer builder needs, namely context, user agent, bitrate,
 * listener and the audio and video configs, through setters called before building. A subclass's
 * build first calls isConfigValid. It then calls createAudioEncoder and createVideoEncoder, which
 * turn each config into an encoder or return null when that config is missing. Finally it calls
 * applyConfigs to hand both configs to the new streamer.
 */
package com.vk.media.recorder.impl;

import android.content.Context;
import android.util.Log;

import com.vk.media.recorder.impl.utils.AudioConfig;
import com.vk.media.recorder.impl.utils.VideoConfig;

/**
 * Streamer Builder
 *
 */
public abstract class StreamerBuilder {

    /* The Constants. */
    private static final String LOG_TAG = "f";

    /* The Context. */
    protected Context context;

    /* The UserAgent. */
    protected String userAgent = "UA-com.vk.media";

    /**
     * Starts at 200 and only changes through setBitrate, which rejects values below 70.
     */
    protected int bitrate = 200;

    /**
     * isConfigValid requires both this listener and its getHandler() result to be non-null.
     */
    protected Streamer.Listener listener;

    /* The Audio config. */
    protected AudioConfig audioConfig;

    /* The Video config. */
    protected VideoConfig videoConfig;

    /**
     * Create audio encoder.
     *
     * @return the audio encoder
     */
    protected EncoderAudio createAudioEncoder() {
        // The null return is how a subclass learns the audio encoder could not be made; it then
        // logs and abandons the build.
        if (audioConfig == null) {
            Log.e(LOG_TAG, "Build failed: audio config is null");
            return null;
        }
        AudioEncoderBuilder builder = new AudioEncoderBuilder();
        builder.setConfig(audioConfig);

        return builder.build();
    }

    /**
     * Sets bitrate.
     *
     * @param bitrate the bitrate
     */
    public void setBitrate(final int bitrate) {
        // Values below 70 are ignored without any error, so setBitrate(50) leaves the default of
        // 200 in place.
        if(bitrate >= 70) {
            this.bitrate = bitrate;
        }
    }

    /**
     * Sets context.
     *
     * @param context the context
     */
    public void setContext(Context context) {
        this.context = context;
    }

    public void setListener(Streamer.Listener listener) {
        this.listener = listener;
    }

    protected void applyConfigs(Streamer streamer) {
        streamer.setAudioConfig(audioConfig);
        streamer.setVideoConfig(videoConfig);
    }

    /**
     * Sets video config.
     *
     * @param videoConfig the video config
     */
    public void setVideoConfig(VideoConfig videoConfig) {
        this.videoConfig = videoConfig;
    }

    /**
     * Sets audio config.
     *
     * @param audioConfig the audio config
     */
    public void setAudioConfig(AudioConfig audioConfig) {
        this.audioConfig = audioConfig;
    }

    /**
     * Create video encoder.
     *
     * @return the video encoder
     */
    protected EncoderVideo createVideoEncoder() {
        if (videoConfig == null) {
            Log.e(LOG_TAG, "Build failed: video config is null");
            return null;
        }

        VideoEncoderBuilder videoBuilder = new VideoEncoderBuilder();
        videoBuilder.setConfig(videoConfig);
        return videoBuilder.build();
    }

    /**
     * Every check runs even after one fails, so all missing settings are logged in one pass. The
     * audio and video configs are not checked here; their absence shows up later as a null
     * encoder.
     */
    protected boolean isConfigValid() {
        boolean result = true;
        if (context == null) {
            Log.e(LOG_TAG, "Build failed: context is null");
            result = false;
        }

        if (userAgent == null) {
            Log.e(LOG_TAG, "Build failed: user agent is null");
            result = false;
        }

        if (listener == null) {
            Log.e(LOG_TAG, "Build failed: Listener is null");
            result = false;
        } else {
            // The listener is only queried for its handler once it is known to be non-null.
            if (listener.getHandler() == null) {
                Log.e(LOG_TAG, "Build failed: Listener.getHandler() must return non null handler");
                result = false;
            }
        }

        return result;
    }

}
