package com.vtosters.lite

import android.os.Handler
import android.os.Looper

/** Small view and UI-thread helpers. */
object ViewUtils {
    private val handler = Handler(Looper.getMainLooper())

    /** Runs r at once on the main thread, else posts it there. */
    @JvmStatic
    fun runOnUiThread(r: Runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) r.run() else handler.post(r)
    }
}
