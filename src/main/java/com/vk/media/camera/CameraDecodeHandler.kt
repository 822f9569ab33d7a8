/*
 * Queues camera frames, a decoder callback and a camera proxy as handler messages, then hands each
 * one to a listener that is looked up again at handling time. The post methods drop their input
 * silently when the worker is not running. On delivery, each message code goes to one listener
 * call, and unknown codes fall through to the base class.
 */
package com.vk.media.camera

import android.os.Message
import lib.media.core.workers.Workers

internal class CameraDecodeHandler(listener: CameraSource.CameraDecodeListener) : Workers(listener) {

    /**
     * The reference is read on every access, so the getter returns null once the listener has been
     * cleared.
     */
    private val callback: CameraSource.CameraDecodeListener?
        get() = listenerRef.get() as CameraSource.CameraDecodeListener?

    fun postFrame(frame: ByteArray) {
        if (isRunning()) {
            sendMessage(obtainMessage(FRAME_MSG, frame))
        }
    }

    fun postDecoderCallback(callback: CameraSource.OnCameraDecoderCallback) {
        if (isRunning()) {
            sendMessage(obtainMessage(DECODER_CALLBACK_MSG, callback))
        }
    }

    fun postCameraProxy(proxy: CameraManager.CameraProxy) {
        if (isRunning()) {
            sendMessage(obtainMessage(CAMERA_PROXY_MSG, proxy))
        }
    }

    override fun handleMessage(msg: Message) {
        // Messages are ignored when the listener is gone or inactive, except that TERMINATE still
        // reaches the base class; onQuit is only called for a live, active listener.
        val callback = callback
        if (callback == null || !callback.isActive()) {
            if (msg.what == TERMINATE) super.handleMessage(msg)
            return
        }

        when (msg.what) {
            TERMINATE -> {
                callback.onQuit()
                super.handleMessage(msg)
            }
            FRAME_MSG -> {
                (callback as CameraSource.OnCameraDecoderCallback).onFrame(
                    msg.obj as? ByteArray,
                    callback.frameSize.width(),
                    callback.frameSize.height(),
                    0
                )
            }
            CAMERA_PROXY_MSG -> {
                callback.setCamera(msg.obj as CameraManager.CameraProxy)
            }
            DECODER_CALLBACK_MSG -> {
                callback.setDecoderCallback(msg.obj as CameraSource.OnCameraDecoderCallback)
            }
            else -> super.handleMessage(msg)
        }
    }

    private companion object {
        /**
         * TERMINATE is negative, so it cannot clash with the positive message codes below.
         */
        const val TERMINATE = -2
        const val FRAME_MSG = 1
        const val DECODER_CALLBACK_MSG = 2
        const val CAMERA_PROXY_MSG = 3
    }
}
