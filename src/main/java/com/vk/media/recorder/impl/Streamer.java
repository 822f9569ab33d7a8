/*
 * Holds what a streaming session is built from: its context, listener, user agent, bitrate, video
 * and audio encoders, configs and the buffer that encoded frames go to. initialize sets the
 * bitrate and creates the buffer. release tears these down in order. createVideoEncoder builds an
 * encoder from videoConfig as it stands, so setVideoConfig must come first.
 */
package com.vk.media.recorder.impl;

import android.content.Context;
import android.os.Handler;

import com.vk.media.recorder.impl.connection.StreamBuffer;
import com.vk.media.recorder.impl.utils.AudioConfig;
import com.vk.media.recorder.impl.utils.VideoConfig;

/**
 * Stand-in (the live streamer, whose connection and engine no registry serves; see README
 * "Stand-ins"): keeps its context, listener, encoders, configs and buffer, and sends nothing.
 */
public abstract class Streamer {

    public enum MODE {
        AUDIO_VIDEO, VIDEO_ONLY, AUDIO_ONLY
    }

    public enum CAPTURE_STATE {
        STARTED, STOPPED, FAILED, ENCODER_FAIL
    }

    /** Told of the streamer's events on its handler. */
    public interface Listener {
        Handler getHandler();
    }

    /** Told of the stream's state. */
    public interface StreamListener {
    }

    protected Context context;
    protected Listener listener;
    protected String userAgent;
    protected int bitrate;
    protected StreamBuffer streamBuffer;
    protected EncoderVideo videoEncoder;
    protected EncoderAudio audioEncoder;
    protected VideoListener16Base currentListener;
    protected AudioConfig audioConfig;
    protected VideoConfig videoConfig;

    protected void initialize(int bitrate) {
        this.bitrate = bitrate;
        // 300 is the buffer's capacity in items; past it, StreamBuffer.add drops the oldest item.
        streamBuffer = new StreamBuffer(300);
    }

    public void release() {
        // The capture listener also holds a video encoder and drains its codec, so it is stopped
        // while the encoders are still alive.
        if (currentListener != null) {
            currentListener.stop();
            currentListener = null;
        }
        if (videoEncoder != null) {
            videoEncoder.release();
            videoEncoder = null;
        }
        if (audioEncoder != null) {
            audioEncoder.release();
            audioEncoder = null;
        }
        // The buffer is dropped without being drained; any frames still in it go with it.
        streamBuffer = null;
    }

    protected EncoderVideo createVideoEncoder() {
        VideoEncoderBuilder builder = new VideoEncoderBuilder();
        builder.setConfig(videoConfig);
        // With no config set, the builder is given null.
        return builder.build();
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    void setVideoEncoder(EncoderVideo encoder) {
        videoEncoder = encoder;
    }

    void setAudioEncoder(EncoderAudio encoder) {
        audioEncoder = encoder;
    }

    public void setAudioConfig(AudioConfig config) {
        audioConfig = config;
    }

    public void setVideoConfig(VideoConfig config) {
        videoConfig = config;
    }
}
