/*
 * Builds and shows a long material Snackbar over the content view of the activity behind a
 * context, with an optional icon at the start of its text.
 */
package com.vk.core.dialogs.snackbar

import android.content.Context
import android.view.View
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.google.android.material.snackbar.Snackbar
import com.vk.core.util.findActivity

/** A short message at the bottom of the screen, with an icon beside its text. */
class VkSnackbar private constructor(private val snackbar: Snackbar) {

    fun show() = snackbar.show()

    class Builder(private val context: Context) {
        private var text: CharSequence = ""
        @DrawableRes
        private var icon = 0

        fun setText(@StringRes text: Int) = apply { this.text = context.getString(text) }

        fun setText(text: CharSequence) = apply { this.text = text }

        fun setIcon(@DrawableRes icon: Int) = apply { this.icon = icon }

        /** Shows it over the activity of [context]; without one nothing is shown. */
        fun show(): VkSnackbar? {
            // Null when the context leads to no activity or the activity has no content view; the
            // builder then shows nothing.
            val root = context.findActivity()?.findViewById<View>(android.R.id.content) ?: return null
            val snackbar = Snackbar.make(root, text, Snackbar.LENGTH_LONG)
            // 0 means no icon. The icon goes on the start side of the text, at its intrinsic size.
            if (icon != 0) {
                snackbar.view.findViewById<android.widget.TextView>(com.google.android.material.R.id.snackbar_text)
                    ?.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, 0, 0, 0)
            }
            return VkSnackbar(snackbar).also { it.show() }
        }
    }
}
