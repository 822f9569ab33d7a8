package com.vk.core.dialogs.alert

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog

/** The app's alert dialog. */
object VkAlertDialog {

    /** An AlertDialog builder that can also be told of the dialog being shown. */
    class Builder(context: Context) : AlertDialog.Builder(context) {
        private var showListener: DialogInterface.OnShowListener? = null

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
            showListener?.let { dialog.setOnShowListener(it) }
            return dialog
        }
    }
}
