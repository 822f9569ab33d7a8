/*
 * Wraps a video MediaCodec encoder for the given MIME type together with the MediaFormat it will
 * be configured with. Each setter writes one key into that format. The format starts at 0x0, so
 * setWidth and setHeight must run before it is used. If the encoder cannot be made, the codec is
 * null while the format stays usable.
 */
package com.vk.media.recorder.impl;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

/**
 * Stand-in (the live streamer's video encoder; see README "Stand-ins"): a MediaCodec encoder of the
 * codec with the format the builder sets, as far as the platform (Robolectric's shadow) gives one.
 */
class EncoderVideo extends EncoderBase {

    static EncoderVideo create(String mime) {
        EncoderVideo encoder = new EncoderVideo();
        encoder.format = MediaFormat.createVideoFormat(mime, 0, 0);
        try {
            encoder.codec = MediaCodec.createEncoderByType(mime);
        } catch (Exception e) {
            encoder.codec = null;
        }
        return encoder;
    }

    void setWidth(int width) {
        format.setInteger(MediaFormat.KEY_WIDTH, width);
    }

    void setHeight(int height) {
        format.setInteger(MediaFormat.KEY_HEIGHT, height);
    }

    void setFrameRate(float frameRate) {
        // The frame rate is stored as a rounded integer: 29.97 becomes 30 and 0.5 becomes 1.
        format.setInteger(MediaFormat.KEY_FRAME_RATE, Math.round(frameRate));
    }

    void setBitrate(int bitrate) {
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
    }

    void setProfileLevel(MediaCodecInfo.CodecProfileLevel profileLevel) {
        format.setInteger(MediaFormat.KEY_PROFILE, profileLevel.profile);
        format.setInteger(MediaFormat.KEY_LEVEL, profileLevel.level);
    }

    MediaFormat getMediaFormat() {
        return format;
    }
}
