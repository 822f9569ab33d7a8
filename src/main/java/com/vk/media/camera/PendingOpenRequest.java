/*
 * Deferred open that requestCamera queues with CameraManager.runWhenReady. When run, it posts
 * openCameraAsync onto the holder's handler thread, which opens the camera there and reports back
 * on the main thread.
 */
package com.vk.media.camera;

class PendingOpenRequest implements Runnable {

    final CameraHolder holder;
    final int cameraId;
    final CameraHolder.CameraCallback callback;

    PendingOpenRequest(CameraHolder holder,int camera, CameraHolder.CameraCallback callback) {
        this.holder = holder;
        this.cameraId = camera;
        this.callback = callback;
    }

    @Override
    public void run() {
        holder.handler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        holder.openCameraAsync(cameraId, callback);
                    }
                }
        );
    }
}
