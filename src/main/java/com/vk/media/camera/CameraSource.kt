/*
 * Gathers the contracts through which camera preview frames leave the camera. A decode listener
 * holds the camera and the frame size and is given a decoder callback; each NV21 frame then
 * reaches that callback with its rotation.
 */
package com.vk.media.camera

/** The camera's frame source: what it hands its frames to. */
class CameraSource {

    /** A decoder of preview frames (NV21) that the camera hands on, with the rotation that turns them upright. */
    interface OnCameraDecoderCallback {
        /**
         * The data array may be null, as its type allows, so implementations must check it before
         * reading frames.
         */
        fun onFrame(data: ByteArray?, width: Int, height: Int, rotation: Int)
    }

    /** Takes the preview frames (NV21), with the rotation that turns them upright. */
    interface FrameCallback : OnCameraDecoderCallback

    /** The owner of a decode worker ([CameraDecodeHandler]): the frames' size, the camera and the decoder it takes. */
    interface CameraDecodeListener {
        val frameSize: CameraUtils.CameraSize
        fun isActive(): Boolean
        fun onQuit()
        fun setCamera(camera: CameraManager.CameraProxy)
        fun setDecoderCallback(callback: OnCameraDecoderCallback)
    }

    companion object {
        const val TAG = "CameraSource"
    }
}
