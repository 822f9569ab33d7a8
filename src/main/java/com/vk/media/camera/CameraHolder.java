/*
 * Process-wide owner of a single camera device obtained through CameraManager, created lazily by
 * getInstance and guarded by its own monitor. openCamera reuses the held device when the id
 * matches, reconnecting it and restoring saved parameters; otherwise it opens a new one.
 * tryOpenCamera and requestCamera wrap it so failures mostly give null or skip the callback.
 * closeCamera honours a deadline set by scheduleRelease. Before it, the device is only paused and
 * a delayed message on the holder's HandlerThread calls closeCamera again, unless the camera was
 * reopened meanwhile.
 */
package com.vk.media.camera;

import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.List;

public class CameraHolder {
    private static final String logTag = "CameraHolder";

    /**
     * Read when a device is first opened, reapplied after reconnect, and cleared when the device
     * is released.
     */
    private Camera.Parameters parameters;
    private CameraManager.CameraDevice camera;


    /**
     * -1 whenever no device is held; releaseCamera resets it, so isFrontCamera is then false.
     */
    private int currentCameraId = -1;
    private int backCameraId = 0;
    private int frontCameraId = 1;
    private boolean cameraOpened;
    /**
     * Wall-clock deadline in ms before which closeCamera only pauses. 0, set on every successful
     * open, means release at once.
     */
    private long releaseTime;
    private final Camera.CameraInfo[] cameraInfos;
    private final int cameraCount;
    private static CameraHolder instance;

    /**
     * Runs on the dedicated HandlerThread; carries delayed release retries and pending open
     * requests posted by PendingOpenRequest.
     */
    final Handler handler;

    private class CameraHandler extends Handler {

        CameraHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Message 2 retries closeCamera(true) and 1 retries closeCamera(false); each does
            // nothing if the camera was reopened meanwhile.
            switch (msg.what) {
                case 2: {
                    synchronized (CameraHolder.this) {
                        if (!cameraOpened) {
                            closeCamera(true);
                        }
                    }
                } break;
                case 1: {
                    synchronized (CameraHolder.this) {
                        if (!cameraOpened) {
                            closeCamera(false);
                        }
                    }
                } break;
            }
        }
    }

    public interface CameraCallback {
        void onCameraReady(CameraManager.CameraDevice camera);
    }

    /**
     * Opens on the calling thread, the handler thread when queued by PendingOpenRequest, and
     * delivers the result, possibly null, on the main thread. If opening throws, the callback is
     * never called.
     */
    final void openCameraAsync(final int cameraId, final CameraCallback callback) {
        try {
            final CameraManager.CameraDevice result = tryOpenCamera(cameraId);
            new Handler(Looper.getMainLooper()).post(
                    new Runnable() {
                        @Override
                        public void run() {
                            callback.onCameraReady(result);
                        }
                    }
            );
        } catch (Throwable e) {

        }
    }

    /**
     * Drops the device reference, so the next openCamera opens a fresh device instead of
     * reconnecting.
     */
    private void releaseCamera(boolean immediate)  {
        if (camera != null) {
            if (immediate) {
                camera.releaseImmediately();
            } else {
                camera.release();
            }
            camera = null;
        }
        currentCameraId = -1;
    }

    /**
     * Lazy singleton: the unsynchronized check serves the common case, and the class lock ensures
     * only one instance is constructed.
     */
    public static CameraHolder getInstance() {
        if (instance != null) {
            return instance;
        }

        synchronized (CameraHolder.class) {
            if (instance == null) {
                instance = new CameraHolder();
            }
            return instance;
        }
    }

    /**
     * Example: scheduleRelease(3000), then closeCamera one second later, pauses the device and
     * posts a retry 2000 ms out. That retry finds the deadline passed and releases it.
     */
    public void scheduleRelease(int delay) {
        synchronized (this) {
            releaseTime = System.currentTimeMillis() + delay;
        }
    }

    /**
     * Calls back synchronously with the device when one is returned. It also calls back with null
     * when CameraManager is missing or ready. When CameraManager exists but is not ready, the open
     * is deferred through PendingOpenRequest. Exceptions are swallowed without a callback.
     */
    public void requestCamera(int cameraId,final CameraCallback callback) {
        synchronized (this) {
            try {
                final CameraManager.CameraDevice result = tryOpenCamera(cameraId);
                if (result == null) {
                    CameraManager mgr = CameraManager.getInstance();
                    if (mgr != null && !mgr.isReady()) {
                        mgr.runWhenReady(new PendingOpenRequest(this, cameraId, callback));
                    } else {
                        callback.onCameraReady(result);
                    }
                } else {
                    callback.onCameraReady(result);
                }
            } catch(Throwable e) {

            }
        }
    }

    public void closeCamera(boolean immediate) {
        synchronized (this) {
            if (camera != null) {
                long now = System.currentTimeMillis();
                // Before the deadline the device is kept for reuse. Only the first close pauses
                // it, since cameraOpened is cleared here.
                if (now < releaseTime) {
                    if (cameraOpened) {
                        cameraOpened = false;
                        if (immediate) {
                            camera.pauseImmediately();
                        } else {
                            camera.pause();
                        }
                    }
                    // Retry the release once the scheduled delay has passed
                    handler.sendEmptyMessageDelayed(immediate? 2 : 1, releaseTime - now);
                    return;
                }

                // Deadline passed or never set: release the device and forget its parameters, so a
                // later open starts from fresh ones.
                cameraOpened = false;
                releaseCamera(immediate);
                parameters = null;
            }

        }
    }

    public class CameraHardwareException extends Exception {

        protected CameraHardwareException(Throwable th) {
            super(th);
        }
    }

    public boolean isFrontCamera() {
        return currentCameraId == frontCameraId;
    }

    public CameraManager.CameraDevice openCamera(int cameraId) throws CameraHardwareException {

        CameraManager.CameraDevice result;

        synchronized (this) {
            // Opening twice without closeCamera in between throws RuntimeException; tryOpenCamera
            // avoids this by checking cameraOpened first.
            if (cameraOpened) {
                throw new RuntimeException("Camera is already opened");
            }
            // A held device for another id is released first, so at most one device is held.
            if (camera != null && currentCameraId != cameraId) {
                releaseCamera(false);
            }
            if (camera == null) {
                try {
                    camera = CameraManager.getInstance().open(cameraId);
                    currentCameraId = cameraId;
                } catch (RuntimeException e) {
                    Log.e(logTag, "fail to connect Camera", e);
                    throw new CameraHardwareException(e);
                }
                parameters = camera.getParameters();
            } else {
                try {
                    // Same id: the paused device is reconnected and its saved parameters restored
                    // instead of opening anew.
                    camera.reconnect();
                } catch (Exception ex) {
                    Log.e(logTag, "reconnect failed.");
                    throw new CameraHardwareException(ex);
                }
                camera.setParameters(parameters);

            }
            cameraOpened = true;
            // Cancels queued release retries and the deadline, so an earlier close cannot release
            // the reopened camera.
            handler.removeMessages(1);
            handler.removeMessages(2);
            releaseTime = 0;
            result = camera;
        }

        return result;
    }

    /**
     * Example: supported modes [off] give false, while [off, torch] give true. A null current
     * mode, a null or empty list, missing parameters or any exception also give false.
     */
    public boolean hasFlash() {
        try {
            if (parameters != null) {
                String flashMode = parameters.getFlashMode();
                if (flashMode != null) {
                    List<String> flashModes = parameters.getSupportedFlashModes();
                    if (flashModes != null && !flashModes.isEmpty()) {
                        if (flashModes.size() == 1) {
                            String theFirstMode = flashModes.get(0);
                            if (theFirstMode.equals("off")) {
                                return false;
                            }
                        }

                        return true;
                    }
                }
            }

        } catch (Throwable e) {

        }
        return false;
    }


    public int getBackCameraId() {
        return backCameraId;
    }

    public CameraManager.CameraDevice tryOpenCamera(int cameraId) {
        synchronized (this) {
            try {
                // Returns null instead of throwing when a device is already opened. Hardware
                // failures also give null, except on eng builds, where they are rethrown
                // unchecked.
                return !cameraOpened ? openCamera(cameraId) : null;
            } catch (CameraHardwareException e) {
                if (!"eng".equals(Build.TYPE)) {
                    return null;
                }
                throw new RuntimeException(e);
            }
        }
    }

    public int getFrontCameraId() {
        return frontCameraId;
    }

    public Camera.Parameters getParameters() {
        return parameters;
    }

    public boolean hasCameras() {
        return cameraCount > 0;
    }

    public boolean hasMultipleCameras() {
        return cameraCount > 1;
    }

    private CameraHolder() {
        HandlerThread handlerThread = new HandlerThread(logTag);
        handlerThread.start();
        handler = new CameraHandler(handlerThread.getLooper());
        cameraCount = Camera.getNumberOfCameras();
        cameraInfos = new Camera.CameraInfo[cameraCount];

        for (int i = 0; i < cameraCount; i++) {
            cameraInfos[i] = new Camera.CameraInfo();
            // A failure here is ignored, leaving that entry default-constructed.
            try {
                Camera.getCameraInfo(i, cameraInfos[i]);
            } catch (Exception e) {

            }
        }

        for (int i = 0; i < cameraCount; i++) {

            if (backCameraId == -1 && cameraInfos[i].facing == 0) {
                backCameraId = i;

            } else if (frontCameraId == -1 && cameraInfos[i].facing == 1) {
                frontCameraId = i;
            }
        }
    }
}
