/*
 * Encodes video with a MediaCodec encoder that takes frames either from an input Surface or from
 * buffers filled by a DataCallback. configure builds and starts the encoder, startRecording turns
 * output on, and each encodeFrames call alternates feedInput and drainOutput. In surface mode,
 * encoded samples go to the callback. In buffer mode, they are written to an MPEG-4 file through a
 * MediaMuxer that is created lazily and started on the first sample.
 */
package com.vk.media.recorder;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import common.utils.media.decoder.DecoderUtils;

import java.io.File;
import java.nio.ByteBuffer;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class RecorderVideo {
    private final static String TAG = "f";

    private MediaCodec encoder;
    private MediaCodec.BufferInfo bufferInfo;
    private MediaMuxer muxer;
    private File outputFile;
    /**
     * -1 means no track has been added and the muxer has not been started; startMuxer and
     * stopMuxer check it so each acts only once.
     */
    private int trackIndex = -1;
    /**
     * Gates the encode loop and sample output; set by startRecording, cleared by end of stream,
     * stopMuxer or releaseEncoder.
     */
    private boolean recording;
    private Surface surface;
    private int frameRate = 0;
    private DataCallback callback;
    /**
     * Counts queued input frames to derive presentation times; reset by configure and
     * startRecording.
     */
    private int frameIndex = 0;
    private ByteBuffer[] inputBuffers;
    private ByteBuffer[] outputBuffers;
    private boolean dynamicFormat = false;

    /**
     * fillInputBuffer returns the number of bytes written, and zero or less queues nothing;
     * onOutputBuffer receives the encoded buffer with position and limit framing the sample.
     */
    public interface DataCallback {
        void onOutputBuffer(ByteBuffer output, MediaCodec.BufferInfo bufferInfo);

        int fillInputBuffer(ByteBuffer input);
    }

    private boolean drainOutput(boolean eosRequested) {
        // Passed as the dequeue timeout, 2500 microseconds.
        int flags = 2500;
        int itemIndex = encoder.dequeueOutputBuffer(bufferInfo, flags);
        // With end of stream requested, an empty poll falls through to return true, so the loop
        // keeps polling until the end-of-stream buffer arrives.
        if (itemIndex == MediaCodec.INFO_TRY_AGAIN_LATER && !eosRequested) {
            return false;
        }
        if (itemIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
            // Indices returned later refer to the new array, so it is re-fetched before any sample
            // is read.
            outputBuffers = encoder.getOutputBuffers();
            return false;
        } else if (itemIndex >= 0) {
            ByteBuffer outputBuffer = outputBuffers[itemIndex];
            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                // Zeroing the size keeps codec config data from being passed on as a sample.
                bufferInfo.size = 0;
            }
            if (bufferInfo.size > 0 && recording) {
                if (surface != null) {

                    outputBuffer.position(bufferInfo.offset);
                    outputBuffer.limit(bufferInfo.offset + bufferInfo.size);
                    if (callback != null) {
                        callback.onOutputBuffer(outputBuffer, bufferInfo);

                    }
                } else {
                    // The track is added from the encoder's output format on the first real
                    // sample.
                    startMuxer();
                    muxer.writeSampleData(trackIndex, outputBuffer, bufferInfo);
                }
            }
            // Every dequeued buffer, including skipped ones, goes back to the codec so the encoder
            // does not run out of output buffers.
            encoder.releaseOutputBuffer(itemIndex, false);
            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                recording = false;
                return false;
            }
        }
        return true;
    }

    private boolean feedInput() {
        if (surface != null) {
            return true;
        }
        if (callback == null) {
            return false;
        }

        int itemIndex = encoder.dequeueInputBuffer(2500L);
        if (itemIndex < 0) {
            return false;
        }
        ByteBuffer inputBuffer = inputBuffers[itemIndex];

        int length = callback.fillInputBuffer(inputBuffer);
        if (length > 0) {
            // Presentation time in microseconds: at 30 fps, frameIndex 3 gives 3 * 1000000 / 30 =
            // 100000; an fps of 0 makes this division throw, which encodeFrames catches and logs.
            long pts = frameIndex++ * 1000L * 1000 / frameRate;

            encoder.queueInputBuffer(itemIndex, 0, length, pts, 0);
            return true;
        }
        return false;
    }

    private void releaseEncoder() {
        recording = false;
        if (encoder != null) {
            try {
                encoder.stop();
            } catch (Throwable t) {
                // the encoder is released below even if stopping fails
            }
            encoder.release();
            encoder = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    private void releaseMuxer() {
        stopMuxer();
        if (muxer != null) {
            muxer.release();
            muxer = null;
        }
    }

    private void startMuxer() {
        if (trackIndex == -1) {
            trackIndex = muxer.addTrack(encoder.getOutputFormat());
            muxer.start();
        }
    }

    private void stopMuxer() {
        // Stop is called only once a track was added, since only then was the muxer started.
        if (muxer != null && trackIndex >= 0) {
            try {
                muxer.stop();


            } catch (Exception ex) {
                // a failed stop leaves the muxer to be released later
            }
        }
        trackIndex = -1;
        recording = false;
    }

    public void release() {
        finish();
        releaseEncoder();
        releaseMuxer();
    }

    public void configure(int width, int height, int bitrate, int fps, File outputFile, boolean isSurface) {
        frameRate = fps;
        this.outputFile = outputFile;
        // Drops any previous encoder and muxer; a new muxer is created by the next encodeFrames.
        release();
        encoder = DecoderUtils.Companion.createEncoder();
        // With no encoder, encoder stays null and encodeFrames returns at once.
        if (encoder == null) {
            return;
        }
        MediaFormat mediaFormat = DecoderUtils.Companion.createFormat(width, height, bitrate, fps);
        if (isSurface) {
            DecoderUtils.Companion.configureForSurface(encoder, mediaFormat);
            surface = encoder.createInputSurface();
        } else {
            DecoderUtils.Companion.configureForBuffers(encoder, mediaFormat);
            // dynamicFormat is only updated in buffer mode.
            dynamicFormat = DecoderUtils.Companion.isDynamicFormat(mediaFormat);
        }

        encoder.start();

        trackIndex = -1;
        recording = false;
        frameIndex = 0;
        bufferInfo = new MediaCodec.BufferInfo();
        outputBuffers = encoder.getOutputBuffers();
        if (!isSurface) {
            inputBuffers = encoder.getInputBuffers();
        }
    }

    public void setCallback(DataCallback callback) {
        this.callback = callback;
    }

    public void encodeFrames(boolean signalEos) {
        if (encoder == null) {
            return;
        }
        if (signalEos) {
            // Without a surface, end of stream releases the encoder and muxer at once, without
            // draining pending output.
            if (surface == null) {
                releaseEncoder();
                releaseMuxer();
                return;
            } else {
                encoder.signalEndOfInputStream();
            }
        }
        try {
            if (muxer == null) {
                muxer = new MediaMuxer(outputFile.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            }
            // keep going until one input step and one output step both succeed, or until end of
            // stream when it was signalled
            while (recording) {
                // drainOutput runs only after feedInput succeeds; when end of stream was signalled
                // the loop never breaks and ends only when drainOutput clears recording.
                if (feedInput() && drainOutput(signalEos) && !signalEos) {
                    break;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "can't decode " + e);
        }
    }

    public void startRecording() {
        // The encode loop runs only while recording is true, so this must precede encodeFrames;
        // presentation times restart from 0.
        recording = true;
        frameIndex = 0;
    }

    public void finish() {

        // Stops the muxer and clears recording but leaves the encoder and muxer to release.
        stopMuxer();
    }

    public boolean isDynamicFormat() {
        return dynamicFormat;
    }
}
