/*
 * Feeds video to an encoder through an input Surface instead of byte buffers. start checks that
 * the encoder and its codec exist, then sets the surface color format, configures the codec,
 * creates the input surface and starts the codec. Any failure there becomes a FAILED or
 * ENCODER_FAIL state rather than an exception. stop releases the codec and the surface and always
 * ends in STOPPED. Before Lollipop, this class also allocates BufferInfo and drains output itself
 * on end of stream.
 */
package com.vk.media.recorder.impl;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import com.vk.media.recorder.impl.connection.StreamBuffer;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
class VideoListenerSurface extends VideoListener16Base {
    /* The Constants. */
    private static final String LOG_TAG = "l";

    private Surface inputSurface;

    VideoListenerSurface(StreamBuffer streamBuffer, Streamer.Listener listener) {
        super(streamBuffer, listener);
    }

    private void setupEncoder() {
        encoder.getMediaFormat().setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        prepare();
        encoder.configure();
        // MediaCodec only allows createInputSurface after configure and before start, so these
        // calls cannot be reordered.
        inputSurface = encoder.getCodec().createInputSurface();
        encoder.start();
    }

    @Override
    void stop() {
        try {
            stopCapture();
            releaseCodec();
            if (inputSurface != null) {
                inputSurface.release();
                inputSurface = null;
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, Log.getStackTraceString(e));
        } finally {
            // Running in finally means STOPPED is set even when releasing the codec or surface
            // throws.
            setState(Streamer.CAPTURE_STATE.STOPPED);
        }
    }

    void start(EncoderVideo encoder) {
        if (encoder == null || encoder.getCodec() == null) {
            throw new IllegalArgumentException();
        }

        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // Only pre-Lollipop devices get a BufferInfo here, matching signalEndOfStream,
                // which drains output itself only on those versions.
                bufferInfo = new MediaCodec.BufferInfo();
            }
            this.encoder = encoder;
            setupEncoder();

        } catch (Exception e) {
            Log.e(LOG_TAG, Log.getStackTraceString(e));
            Streamer.CAPTURE_STATE state = Streamer.CAPTURE_STATE.FAILED;
            // The version check comes first because MediaCodec.CodecException exists only from
            // Lollipop on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && e instanceof MediaCodec.CodecException ) {
                state = Streamer.CAPTURE_STATE.ENCODER_FAIL;
            }
            setState(state);
        }
    }

    void signalEndOfStream() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, nothing is done here.
            drainOutput();
        }
    }

    Surface getInputSurface() {
        return inputSurface;
    }
}
