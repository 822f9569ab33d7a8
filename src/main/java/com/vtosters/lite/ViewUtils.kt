package com.vtosters.lite

import android.os.Handler
import android.os.Looper

/** Small view and UI-thread helpers. */
object ViewUtils {
    private val handler = Handler(Looper.getMainLooper())

    /** Makes a panel take the taps that fall between its buttons, so they don't reach what lies under it. */
    @JvmStatic
    fun setupView(view: android.view.View?) {
        view ?: return
        view.isClickable = true
        view.isFocusable = false
    }

    /** Gives the toolbar the back arrow (or other icon) [icon]. */
    @JvmStatic
    fun setNavigationIcon(toolbar: androidx.appcompat.widget.Toolbar, @androidx.annotation.DrawableRes icon: Int) {
        toolbar.setNavigationIcon(icon)
    }

    /** Runs r at once on the main thread, else posts it there. */
    @JvmStatic
    fun runOnUiThread(r: Runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) r.run() else handler.post(r)
    }

    /** Runs r on the main thread after delayMs. */
    @JvmStatic
    fun postDelayed(r: Runnable, delayMs: Long) {
        handler.postDelayed(r, delayMs)
    }

    /** Closes [dialog] if it is still shown; its window may be gone with its activity. */
    @JvmStatic
    fun dismissSafely(dialog: android.app.Dialog?) {
        try {
            if (dialog?.isShowing == true) dialog.dismiss()
        } catch (e: IllegalArgumentException) {
        }
    }
}
