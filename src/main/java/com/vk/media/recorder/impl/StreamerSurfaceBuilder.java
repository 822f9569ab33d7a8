/*
 * Builds a StreamerSurface for a given mode. It first validates the shared settings, then creates
 * only the encoders the mode needs. A missing encoder, or one without a codec, fails the whole
 * build. When both required encoders exist, they are handed to the streamer together with the
 * context, listener, user agent and configs.
 */
package com.vk.media.recorder.impl;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.Log;

/**
 * The type Streamer builder.
 *
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class StreamerSurfaceBuilder extends StreamerBuilder {
    /* The Constants. */
    private static final String LOG_TAG2 = "h";

    /**
     * Build streamer.
     *
     * @param mode the streamer mode
     * @return the streamer
     */
    public StreamerSurface build(Streamer.MODE mode) {
        // The streamer is constructed with the current bitrate before validation, so an invalid
        // configuration still constructs one and then discards it.
        StreamerSurface streamer = new StreamerSurface(bitrate);
        if (!isConfigValid()) {
            return null;
        }

        boolean videoSucceed = true;
        boolean audioSucceed = true;
        EncoderAudio audioEncoder = null;
        // VIDEO_ONLY skips audio and AUDIO_ONLY skips video, so the skipped encoder stays null and
        // its success flag stays true.
        if (mode != Streamer.MODE.VIDEO_ONLY) {
            audioEncoder = createAudioEncoder();
            // An encoder object whose codec could not be obtained counts as a failure, just as a
            // null encoder does.
            if (audioEncoder == null || audioEncoder.getCodec() == null) {
                Log.e(LOG_TAG2, "Build failed: can't create audio encoder");
                audioSucceed = false;
            }
        }
        EncoderVideo videoEncoder = null;
        if (mode != Streamer.MODE.AUDIO_ONLY) {
            videoEncoder = createVideoEncoder();
            if (videoEncoder == null || videoEncoder.getCodec() == null) {
                Log.e(LOG_TAG2, "Build failed: can't create video encoder");
                videoSucceed = false;
            }
        }

        // If either required encoder failed, both are released and null is returned.
        if (audioSucceed && videoSucceed) {
            // In a single-track mode, the encoder for the skipped track is passed here as null.
            streamer.setContext(context);
            streamer.setListener(listener);
            streamer.setVideoEncoder(videoEncoder);
            streamer.setAudioEncoder(audioEncoder);
            streamer.setUserAgent(userAgent);
            applyConfigs(streamer);
        } else {
            // Only encoders that were actually created are released, including one that succeeded
            // while the other failed.
            if (audioEncoder != null) {
                audioEncoder.release();
            }
            if (videoEncoder != null) {
                videoEncoder.release();
            }
            return null;
        }

        return streamer;
    }

}
