package com.vk.media.camera

/** The camera's frame source: what it hands its frames to. */
class CameraSource {

    /** Takes the preview frames (NV21), with the rotation that turns them upright. */
    interface FrameCallback {
        fun onFrame(data: ByteArray?, width: Int, height: Int, rotation: Int)
    }
}
