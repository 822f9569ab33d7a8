/*
 * Every toast is posted through a main-Looper Handler, even when called on the main thread, so it
 * shows after the current work. Null or empty text shows nothing.
 */
package com.vk.core.util

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.annotation.StringRes

/** Short toasts over the app's context, shown on the main thread from any thread. */
object ToastUtils {

    private val handler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun showToast(text: CharSequence?) {
        if (text.isNullOrEmpty()) return
        handler.post { Toast.makeText(AppContextHolder.context, text, Toast.LENGTH_SHORT).show() }
    }

    /**
     * The string is looked up at once, on the calling thread; only the toast waits for the main
     * thread.
     */
    @JvmStatic
    fun showToast(@StringRes text: Int) = showToast(AppContextHolder.context.getString(text))
}
