/*
 * Only declares the shape of an event: result and error default to null, so a progress event needs
 * just an id and a state.
 */
package com.vtosters.lite.upload

/**
 * What an upload tells about itself as it goes: its [Event]s, each in one [State], with the result
 * once done or the error once failed.
 */
object UploadNotification {

    enum class State { PROGRESS, FAILED, DONE }

    /** [result] is the server's answer of a finished upload, [error] what ended a failed one. */
    class Event(
        @JvmField val uploadId: Int,
        @JvmField val state: State,
        @JvmField val result: Any? = null,
        @JvmField val error: Throwable? = null
    )
}
