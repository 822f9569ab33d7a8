/*
 * Puts content in a PopupWindow at the bottom of the anchor, or centered on tablets, sized to the
 * last known keyboard height. When the popup is dismissed, by dismiss or by the system, the popup
 * is cleared and the listener is told, so the next show opens a new one.
 */
package com.vk.stickers.keyboard

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import com.vk.core.util.Screen
import com.vk.core.vc.KeyboardController

/**
 * The stickers keyboard shown in place of the system keyboard under a text field: [content] in a
 * popup at the bottom of [anchor] (the screen's root), as tall as the keyboard was (or a third of
 * the screen when none showed yet). [tablet] shows it over the anchor's middle instead.
 */
class KeyboardPopup(private val activity: Activity, private val anchor: View, private val content: View, private val tablet: Boolean) {

    /** The field the keyboard serves: told when the keyboard closes. */
    interface Listener {
        fun onPopupClosed()
    }

    private var listener: Listener? = null
    private var popup: PopupWindow? = null

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    fun isShowing(): Boolean = popup?.isShowing == true

    fun show() {
        // A second show while open, or on a finishing activity, does nothing.
        if (isShowing() || activity.isFinishing) return
        (content.parent as? ViewGroup)?.removeView(content)
        // Uses the keyboard height when it is known and positive, or else a third of the screen:
        // 640px on a screen 1920px tall.
        val height = KeyboardController.getKeyboardHeight().takeIf { it > 0 } ?: Screen.height() / 3
        val window = PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, height)
        // Runs on every dismissal, including ones the system starts, so popup is reset and the
        // listener hears of it.
        window.setOnDismissListener {
            popup = null
            listener?.onPopupClosed()
        }
        popup = window
        window.showAtLocation(anchor, if (tablet) Gravity.CENTER else Gravity.BOTTOM, 0, 0)
    }

    fun dismiss() {
        popup?.dismiss()
    }
}
