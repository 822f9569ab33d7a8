/*
 * Groups the listener contracts that the camera code uses: a bare marker for camera events, a
 * recording listener and a start and stop status listener.
 */
package com.vk.media.camera

import java.io.File

/** What the camera's users are told: its events and a recording's. */
object CameraObject {

    /** Takes the camera's events (a marker of the camera's parts). */
    interface CameraEventListener

    /** A recording's info, errors, its end and its file. */
    interface CameraRecordListener {
        fun onError(what: Int, extra: Int)
        fun onInfo(what: Int, extra: Int)
        fun onStop()
        /**
         * file is nullable, so callers must check it before use.
         */
        fun onRecordFinished(file: File?)
    }

    /** Told when a recording starts and stops. */
    interface RecordStatusListener {
        fun onStarted()
        fun onStopped()
    }
}
