/*
 * Builder extends AppCompat's builder, and its create installs a show listener. That listener
 * recolours the buttons from a theme attribute, then forwards to the caller's own show listener.
 * InputBuilder lays out an EditText over a text button, lets the caller adjust both and wraps them
 * in a Builder dialog. When the button is tapped, it reads the field's text and hands it on.
 */
package com.vk.core.dialogs.alert

import android.content.Context
import android.content.DialogInterface
import android.util.TypedValue
import android.view.Gravity
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.AttrRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

/** The app's alert dialog: AppCompat's, whose buttons can take a colour of the theme. */
class VkAlertDialog private constructor() {

    open class Builder(context: Context) : AlertDialog.Builder(context) {

        @AttrRes
        private var tintAttr = 0
        private var showListener: DialogInterface.OnShowListener? = null

        /** The buttons take the colour of the theme attribute [attr]. */
        fun setTintAttr(@AttrRes attr: Int): Builder {
            tintAttr = attr
            return this
        }

        /** Told when the dialog is shown. */
        fun setListener(listener: DialogInterface.OnShowListener?): Builder {
            showListener = listener
            return this
        }

        /** A dialog that asks for one line of text. */
        fun asInputBuilder(): InputBuilder = InputBuilder(context)

        /**
         * Overridden only to return this class, so setTintAttr and setListener can still be
         * chained after setView.
         */
        override fun setView(view: android.view.View?): Builder {
            super.setView(view)
            return this
        }

        override fun create(): AlertDialog {
            val dialog = super.create()
            // The tint waits for show because the dialog's buttons are created then. This replaces
            // any show listener set on the dialog directly, so callers pass theirs through
            // setListener.
            dialog.setOnShowListener {
                if (tintAttr != 0) {
                    val value = TypedValue()
                    // With references resolved, an attribute that points to a colour resource
                    // comes back with its resource id; a literal colour has no id and is held in
                    // data.
                    if (dialog.context.theme.resolveAttribute(tintAttr, value, true)) {
                        val color = if (value.resourceId != 0) ContextCompat.getColor(dialog.context, value.resourceId) else value.data
                        for (which in intArrayOf(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL)) {
                            // The safe call covers a null from getButton.
                            dialog.getButton(which)?.setTextColor(color)
                        }
                    }
                }
                // The caller's listener runs after the tint, and it runs as well when tintAttr is
                // 0.
                showListener?.onShow(it)
            }
            return dialog
        }
    }

    /**
     * A dialog with a text field and a confirm button under it: the button hands the text to its
     * listener, and closes the dialog unless told not to (the listener then closes it).
     */
    class InputBuilder(private val context: Context) {
        @StringRes
        private var title = 0
        @StringRes
        private var hintRes = 0
        @StringRes
        private var buttonText = android.R.string.ok
        private var initialText = ""
        private var editTextBuilder: ((EditText, TextView) -> Unit)? = null
        private var listener: ((DialogInterface, CharSequence) -> Unit)? = null
        private var autoDismiss = true

        fun setTitle(@StringRes title: Int) = apply { this.title = title }

        fun setHint(@StringRes hint: Int) = apply { hintRes = hint }

        fun setInitialText(text: String) = apply { initialText = text }

        /** Set up the text field and the confirm button before the dialog shows. */
        fun setEditTextBuilder(builder: (EditText, TextView) -> Unit) = apply { editTextBuilder = builder }

        fun setPositiveButton(@StringRes text: Int, listener: (DialogInterface, CharSequence) -> Unit, autoDismiss: Boolean) = apply {
            buttonText = text
            this.listener = listener
            this.autoDismiss = autoDismiss
        }

        fun show(): AlertDialog {
            // This is 16dp in pixels: at density 2 it is 32px, and the text button gets pad above
            // it and at its start.
            val pad = (16 * context.resources.displayMetrics.density).toInt()
            val editText = EditText(context).apply {
                if (hintRes != 0) setHint(hintRes)
                setText(initialText)
            }
            val button = TextView(context).apply {
                setText(this@InputBuilder.buttonText)
                gravity = Gravity.END
                setPadding(pad, pad, 0, 0)
            }
            val layout = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                setPadding(pad, pad / 2, pad, pad)
                addView(editText)
                addView(button)
            }
            // Runs after both views exist but before the dialog is built, so the caller may change
            // the hint, the input type or the button's text.
            editTextBuilder?.invoke(editText, button)
            // A plain VkAlertDialog.Builder, with no tint and no show listener set.
            val builder = Builder(context).setView(layout)
            if (title != 0) builder.setTitle(title)
            val dialog = builder.create()
            // The listener gets the field's live text at tap time, along with the dialog, so it
            // can close the dialog itself when autoDismiss is false.
            button.setOnClickListener {
                listener?.invoke(dialog, editText.text)
                if (autoDismiss) dialog.dismiss()
            }
            dialog.show()
            return dialog
        }
    }
}
