/*
 * Pulls encoded video out of its encoder and adds each frame to the shared stream buffer as a
 * BufferItem. prepare must run first, because it makes the BufferInfo that each dequeue fills;
 * until then drainOutput returns at once. stopCapture drains one last time, and releaseCodec lets
 * the encoder go. The capture state is volatile, so a change made on one thread is seen on
 * another.
 */
package com.vk.media.recorder.impl;

import android.media.MediaCodec;

import com.vk.media.recorder.impl.connection.StreamBuffer;

import java.nio.ByteBuffer;

/**
 * Stand-in (the live streamer's video capture; see README "Stand-ins"): keeps its encoder and
 * capture state; what the encoder gives out is handed to the stream buffer, which sends nothing.
 */
abstract class VideoListener16Base {
    protected final StreamBuffer streamBuffer;
    protected final Streamer.Listener listener;
    protected EncoderVideo encoder;
    protected MediaCodec.BufferInfo bufferInfo;
    private volatile Streamer.CAPTURE_STATE state = Streamer.CAPTURE_STATE.STOPPED;

    VideoListener16Base(StreamBuffer streamBuffer, Streamer.Listener listener) {
        this.streamBuffer = streamBuffer;
        this.listener = listener;
    }

    abstract void stop();

    Streamer.CAPTURE_STATE getState() {
        return state;
    }

    void setState(Streamer.CAPTURE_STATE state) {
        this.state = state;
    }

    /** Before the encoder is configured: output is polled from here on. */
    void prepare() {
        if (bufferInfo == null) {
            bufferInfo = new MediaCodec.BufferInfo();
        }
        setState(Streamer.CAPTURE_STATE.STARTED);
    }

    void stopCapture() {
        if (encoder != null && encoder.getCodec() != null) {
            drainOutput();
        }
    }

    void releaseCodec() {
        if (encoder != null) {
            encoder.release();
            encoder = null;
        }
    }

    /** Hands what the encoder has ready to the stream buffer. */
    void drainOutput() {
        MediaCodec codec = encoder != null ? encoder.getCodec() : null;
        if (codec == null || bufferInfo == null) {
            return;
        }
        try {
            int index;
            // A timeout of 0 polls without waiting. The loop ends at the first negative result,
            // which covers both no output yet and format or buffer changes, so those are left for
            // the next call.
            while ((index = codec.dequeueOutputBuffer(bufferInfo, 0)) >= 0) {
                ByteBuffer out = codec.getOutputBuffer(index);
                if (out != null && bufferInfo.size > 0) {
                    // The bytes are copied out because the codec gets this buffer back right
                    // below. Example: offset 4 and size 1000 copy bytes 4 to 1003.
                    BufferItem item = BufferItem.createVideo(bufferInfo.presentationTimeUs, bufferInfo.size);
                    out.position(bufferInfo.offset);
                    out.get(item.getPayload(), 0, bufferInfo.size);
                    item.setFlags(bufferInfo.flags);
                    streamBuffer.add(item);
                }
                // Empty buffers are released too, since a codec whose output buffers are never
                // returned stops giving output.
                codec.releaseOutputBuffer(index, false);
            }
        } catch (IllegalStateException e) {
            // the codec stopped meanwhile
        }
    }
}
