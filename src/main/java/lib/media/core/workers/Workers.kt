/*
 * Runs a Handler on a background thread started in its own constructor, so every instance owns one
 * looper thread. quit queues a terminate message behind the ones already pending. When that
 * message arrives, the running flag drops and the looper stops.
 */
package lib.media.core.workers

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import java.lang.ref.WeakReference

/**
 * A worker thread of its own, fed with messages. It holds its listener weakly; [TERMINATE] (sent by
 * [quit]) ends the thread, after which posts are dropped ([isRunning] is false).
 */
open class Workers(listener: Any) : Handler(startThread()) {

    protected val listenerRef = WeakReference(listener)

    @Volatile
    private var running = true

    fun isRunning(): Boolean = running

    /** Ends the worker once the messages already posted are handled. */
    fun quit() {
        if (running) sendMessage(obtainMessage(TERMINATE))
    }

    override fun handleMessage(msg: Message) {
        // Only TERMINATE is handled here; a subclass that overrides handleMessage without calling
        // this keeps the thread alive.
        if (msg.what == TERMINATE) {
            running = false
            looper.quit()
        }
    }

    private companion object {
        const val TERMINATE = -2

        /**
         * Each call starts a new thread named media-worker and blocks until its looper exists.
         */
        fun startThread(): Looper = HandlerThread("media-worker").apply { start() }.looper
    }
}
