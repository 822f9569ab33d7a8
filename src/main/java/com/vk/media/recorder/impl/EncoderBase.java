/*
 * Wraps a MediaCodec encoder in a small state machine: configure moves Uninitialized to
 * Configured, start moves it to Executing, stopping returns it to Uninitialized, and release ends
 * in Released. Subclasses fill codec, format and capabilities; each step is a silent no-op when
 * the codec is null or the state does not match.
 */
package com.vk.media.recorder.impl;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

abstract class EncoderBase {
    MediaCodec codec;
    MediaFormat format;
    MediaCodecInfo.CodecCapabilities capabilities;
    private State state = State.Uninitialized;

    private enum State {
        Uninitialized, Configured, Executing, Released
    }

    private void setState(State newState) {
        state = newState;
    }

    private void stopCodec() {
        if (codec != null && state == State.Executing) {
            codec.stop();
            setState(State.Uninitialized);
        }
    }

    void configure() {
        if (codec != null && state == State.Uninitialized) {
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            setState(State.Configured);
        }
    }

    MediaCodec getCodec() {
        return codec;
    }

    MediaFormat getFormat() {
        return format;
    }

    /**
     * Synchronized so concurrent calls release the codec once; afterwards the state stays
     * Released, so configure and start never act again.
     */
    void release() {
        synchronized (this) {
            if (codec != null) {
                try {
                    stopCodec();
                } catch (IllegalStateException ex) {
                    // the codec is released below even if stopping fails
                }
                codec.release();
                setState(State.Released);
                codec = null;
            }
            format = null;
            capabilities = null;
        }
    }

    void start(){
        if (codec != null && state == State.Configured) {
            codec.start();
            setState(State.Executing);
        }
    }
}
