package com.vk.media.recorder;

import android.media.MediaRecorder;

import com.vk.media.camera.CameraObject;

import java.io.File;

import lib.media.core.MediaUtils;

/**
 * The base of the camera's recorders: the output file, the settings, the length limit, the state
 * and the listeners a recording reports to. A recorder tells its info and errors through
 * {@link #listener}, which hands them to the listeners set.
 */
public abstract class RecorderBase {

    public enum RecordingType {
        ORIGINAL, LIVE, LOOP
    }

    public enum State {
        IDLE, PREPARED, RECORDING, PAUSED
    }

    /** The renderer's frames and preview changes, for a recorder that draws them. */
    public interface OnRecorderListener {
        boolean onPreviewConfigChanged(MediaUtils.Config config, boolean portrait);

        void onFrame(lib.media.utils.frame.Frame frame, long timestamp);
    }

    public interface RecordingFinishedListener {
        void onFinished(File file);
    }

    /** Tells the recorder's listeners that its loop is played (a boomerang's file is done). */
    public static class LoopCallback {
        private final RecorderBase recorder;

        public LoopCallback(RecorderBase recorder) {
            this.recorder = recorder;
        }

        public void onLoopReady() {
            recorder.notifyFinished();
        }
    }

    /** Info code told when the length limit is reached. */
    public static final int INFO_MAX_DURATION_REACHED = MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED;

    protected MediaUtils.RecorderConfig settings;
    protected File outputFile;
    protected int maxDurationMs;
    protected State state = State.IDLE;
    protected final RecorderListener listener = new RecorderListener();

    private MediaRecorder.OnInfoListener infoListener;
    private MediaRecorder.OnErrorListener errorListener;
    private CameraObject.RecordStatusListener statusListener;
    private RecordingFinishedListener finishListener;
    private String url;
    private boolean recording;
    private long startTimeMs;
    private long stopTimeMs;
    private final StreamAnalytics analytics = new StreamAnalytics();

    public abstract RecordingType getRecordingType();

    public abstract boolean start();

    public abstract void stop();

    public abstract void release();

    public boolean isRecording() {
        return recording;
    }

    protected void setRecording(boolean recording) {
        this.recording = recording;
    }

    public boolean isActive() {
        return isRecording() && state != State.PAUSED;
    }

    public boolean prepare() {
        return outputFile != null || url != null;
    }

    public void configure(MediaUtils.RecorderConfig config) {
        settings = config;
    }

    public void pause() {
        if (state == State.RECORDING) {
            state = State.PAUSED;
        }
    }

    public void resume() {
        if (state == State.PAUSED) {
            state = State.RECORDING;
        }
    }

    public void setMaxDuration(int maxDurationMs) {
        this.maxDurationMs = maxDurationMs;
    }

    public void setOutputFile(File file) {
        outputFile = file;
    }

    public String outputPath() {
        return outputFile != null ? outputFile.getAbsolutePath() : null;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setOnInfoListener(MediaRecorder.OnInfoListener listener) {
        infoListener = listener;
    }

    public void setOnErrorListener(MediaRecorder.OnErrorListener listener) {
        errorListener = listener;
    }

    public void setStatusListener(CameraObject.RecordStatusListener listener) {
        statusListener = listener;
    }

    public void setFinishListener(RecordingFinishedListener listener) {
        finishListener = listener;
    }

    public State state() {
        return state;
    }

    public StreamAnalytics analytics() {
        return analytics;
    }

    /** How long the recording has run, in ms (to its stop once stopped). */
    public long duration() {
        if (startTimeMs == 0) {
            return 0;
        }
        long end = stopTimeMs != 0 ? stopTimeMs : System.currentTimeMillis();
        return end - startTimeMs;
    }

    public long getDuration() {
        return duration();
    }

    protected void onRecordingStarted() {
        recording = true;
        state = State.RECORDING;
        startTimeMs = System.currentTimeMillis();
        stopTimeMs = 0;
        if (statusListener != null) {
            statusListener.onStarted();
        }
    }

    protected void onRecordingStopped() {
        if (startTimeMs != 0 && stopTimeMs == 0) {
            stopTimeMs = System.currentTimeMillis();
        }
        if (statusListener != null) {
            statusListener.onStopped();
        }
    }

    protected void notifyMaxDurationReached() {
        listener.onInfo(null, INFO_MAX_DURATION_REACHED, 0);
    }

    protected void notifyFinished() {
        if (finishListener != null) {
            finishListener.onFinished(outputFile);
        }
    }

    /** Hands the recorder's info and errors to the listeners set. */
    protected class RecorderListener implements MediaRecorder.OnInfoListener, MediaRecorder.OnErrorListener {
        @Override
        public void onInfo(MediaRecorder mr, int what, int extra) {
            if (infoListener != null) {
                infoListener.onInfo(mr, what, extra);
            }
        }

        @Override
        public void onError(MediaRecorder mr, int what, int extra) {
            if (errorListener != null) {
                errorListener.onError(mr, what, extra);
            }
        }
    }
}
