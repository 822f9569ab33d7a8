package com.vk.core.dialogs.alert

import android.content.Context
import android.content.DialogInterface
import android.util.TypedValue
import androidx.annotation.AttrRes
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

        override fun setView(view: android.view.View?): Builder {
            super.setView(view)
            return this
        }

        override fun create(): AlertDialog {
            val dialog = super.create()
            dialog.setOnShowListener {
                if (tintAttr != 0) {
                    val value = TypedValue()
                    if (dialog.context.theme.resolveAttribute(tintAttr, value, true)) {
                        val color = if (value.resourceId != 0) ContextCompat.getColor(dialog.context, value.resourceId) else value.data
                        for (which in intArrayOf(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL)) {
                            dialog.getButton(which)?.setTextColor(color)
                        }
                    }
                }
                showListener?.onShow(it)
            }
            return dialog
        }
    }
}
