/*
 * Wraps the android.hardware.Camera API around one background HandlerThread that every device this
 * singleton opens shares. Opening runs on the caller's thread. Pause and release post to the
 * camera thread, so they run in the order they were asked for, while the Immediately variants run
 * at once on the calling thread.
 */
package com.vk.media.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;

import java.io.IOException;

/**
 * The device's cameras (android.hardware.Camera). It keeps a camera thread; it is ready once that
 * thread runs, and the devices it opens pause and release on it unless asked to do so at once.
 */
public class CameraManager {

    private static CameraManager instance;

    private final Handler handler;
    /**
     * Volatile because it is written on the camera thread and read from any caller.
     */
    private volatile boolean ready;

    private CameraManager() {
        HandlerThread thread = new HandlerThread("CameraManager");
        thread.start();
        handler = new Handler(thread.getLooper());
        // Posted first, so any task queued later through runWhenReady runs after ready turns true,
        // since the handler runs tasks in order.
        handler.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
            }
        });
    }

    /**
     * Synchronized so that two first calls can't each start a camera thread.
     */
    public static synchronized CameraManager getInstance() {
        if (instance == null) {
            instance = new CameraManager();
        }
        return instance;
    }

    public boolean isReady() {
        return ready;
    }

    /** Runs the task on the camera thread, after the manager became ready. */
    public void runWhenReady(Runnable task) {
        handler.post(task);
    }

    /** Opens the camera; throws a RuntimeException when it can't be had. */
    public CameraDevice open(int cameraId) {
        CameraDevice device = new CameraDevice(Camera.open(cameraId));
        // Set after construction because CameraProxy takes only the Camera; cameraId() reads it
        // back.
        device.cameraId = cameraId;
        return device;
    }

    /** An open camera as the recorders and frame decoders take it. */
    public static class CameraProxy {

        protected final Camera camera;
        /**
         * Written only by open.
         */
        int cameraId;

        CameraProxy(Camera camera) {
            this.camera = camera;
        }

        public Camera camera() {
            return camera;
        }

        public int cameraId() {
            return cameraId;
        }

        public void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                Camera.PictureCallback postview, Camera.PictureCallback jpeg) {
            camera.takePicture(shutter, raw, postview, jpeg);
        }
    }

    /** One open camera. */
    public class CameraDevice extends CameraProxy {

        CameraDevice(Camera camera) {
            super(camera);
        }

        public Camera.Parameters getParameters() {
            return camera.getParameters();
        }

        public void setParameters(Camera.Parameters parameters) {
            camera.setParameters(parameters);
        }

        /** Takes the camera back after a pause. */
        public void reconnect() throws IOException {
            camera.reconnect();
        }

        /** Stops the preview and keeps the camera, on the camera thread. */
        public void pause() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    pauseImmediately();
                }
            });
        }

        /**
         * Runs on the calling thread; pause uses it on the camera thread.
         */
        public void pauseImmediately() {
            camera.stopPreview();
        }

        /** Lets go of the camera, on the camera thread. */
        public void release() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    releaseImmediately();
                }
            });
        }

        public void releaseImmediately() {
            camera.stopPreview();
            camera.release();
        }
    }
}
