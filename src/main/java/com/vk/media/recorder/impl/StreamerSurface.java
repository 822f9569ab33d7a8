/*
 * A streamer whose video frames arrive through a Surface rather than through buffers.
 * createVideoListener must run before getSurface, which otherwise returns null. It builds the
 * video encoder on demand, starts a VideoListenerSurface on the shared stream buffer and makes it
 * the current listener. stopSurface forwards an end-of-stream signal to that listener, and release
 * drops it along with the base streamer's resources.
 */
package com.vk.media.recorder.impl;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.Surface;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class StreamerSurface extends Streamer {
    /* The Video listener. */
    private VideoListenerSurface videoListener;

    protected StreamerSurface(final int bitrate) {
        initialize(bitrate);
    }

    @Override
    public void release() {
        super.release();
        videoListener = null;
    }

    public void stopSurface() {
        if (videoListener != null) {
            videoListener.signalEndOfStream();
        }
    }

    public Surface getSurface() {
        return videoListener != null ? videoListener.getInputSurface() : null;
    }

    public void createVideoListener() {
        if (videoListener == null) {
            // A null stream buffer is taken to mean release() has already run.
            if (streamBuffer == null) {
                throw new IllegalStateException("After release(), the streamer is no longer available");
            }

            // A streamer built in AUDIO_ONLY mode has no video encoder, and creating one here
            // still yields null if no video config was set.
            if (videoEncoder == null) {
                videoEncoder = createVideoEncoder();
                if (videoEncoder == null) {
                    throw new RuntimeException("EncoderVideo is null, check if streamer was built with AUDIO_ONLY mode");
                }
            }
            videoListener = new VideoListenerSurface(streamBuffer, listener);
            videoListener.start(videoEncoder);
            currentListener = videoListener;
        }
    }


}
