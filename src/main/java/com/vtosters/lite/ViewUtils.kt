/*
 * Helpers for text views, panels and dialogs, plus one shared main-looper Handler that the two
 * scheduling helpers post to.
 */
package com.vtosters.lite

import android.os.Handler
import android.os.Looper

/** Small view and UI-thread helpers. */
object ViewUtils {
    /**
     * Bound to the main looper, so everything posted here runs on the UI thread, whichever thread
     * posts it.
     */
    private val handler = Handler(Looper.getMainLooper())

    /** Shows [text]; with [hideIfEmpty] an empty text hides the view. */
    @JvmStatic
    @JvmOverloads
    fun setText(view: android.widget.TextView?, text: CharSequence?, hideIfEmpty: Boolean = false) {
        // A null view makes the call do nothing, as in setupView.
        view ?: return
        view.text = text
        // Without hideIfEmpty the visibility stays as it was; with it, a null or an empty text
        // gives GONE.
        if (hideIfEmpty) view.visibility = if (text.isNullOrEmpty()) android.view.View.GONE else android.view.View.VISIBLE
    }

    /** Shows [text], hiding the view while it is empty (when [hide] is set). */
    @JvmStatic
    fun setTextOrHide(view: android.widget.TextView?, text: CharSequence?, hide: Boolean) = setText(view, text, hide)

    /** Makes a panel take the taps that fall between its buttons, so they don't reach what lies under it. */
    @JvmStatic
    fun setupView(view: android.view.View?) {
        view ?: return
        view.isClickable = true
        // Not focusable, so the panel takes the taps without pulling focus away from its buttons
        // or fields.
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
        // On the main thread r runs before this returns; from any other thread it runs later, so
        // callers get different timing depending on the calling thread.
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
