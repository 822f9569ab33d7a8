/*
 * Serves recorders that are fed frames one at a time. The first recorded frame starts the clock,
 * and onTick says whether the length limit leaves room for more. reset, release and
 * stopImmediately all go through stop(), which stops the clock; reset then returns the state to
 * IDLE.
 */
package com.vk.media.recorder;

import com.vk.media.gles.EglBase;

import java.io.File;

import lib.media.core.MediaUtils;
import lib.media.utils.frame.Frame;

/**
 * A recorder that is handed the renderer's frames one by one: it times the recording by them and
 * stops at its length limit.
 */
public abstract class RecorderSurfaceBase extends RecorderBase {

    protected MediaUtils.RecorderConfig config;

    public abstract void processFrame(Frame frame, EglBase eglBase);

    @Override
    public void configure(MediaUtils.RecorderConfig config) {
        super.configure(config);
        this.config = config;
    }

    protected File getOutput() {
        return outputFile;
    }

    /** A frame was taken: the first one starts the recording's clock. */
    protected void onFrameRecorded() {
        if (state != State.RECORDING) {
            onRecordingStarted();
        }
    }

    /** False once the recording reached its length limit. */
    protected boolean onTick(long nowTimeNs) {
        // nowTimeNs is not read; the time comes from duration(). Example: with a limit of 15000
        // ms, 14999 gives true and 15000 gives false; a limit of 0 or less never stops.
        return maxDurationMs <= 0 || duration() < maxDurationMs;
    }

    protected void notifyPrepared() {
        state = State.PREPARED;
    }

    public boolean isLooping() {
        return false;
    }

    public void reset() {
        stop();
        state = State.IDLE;
    }

    @Override
    public void stop() {
        onRecordingStopped();
    }

    public void stopImmediately() {
        stop();
    }

    @Override
    public void release() {
        reset();
    }
}
