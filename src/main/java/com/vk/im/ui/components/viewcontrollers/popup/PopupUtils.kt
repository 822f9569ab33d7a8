package com.vk.im.ui.components.viewcontrollers.popup

import android.content.Context
import android.widget.ArrayAdapter
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import vk.core.ui.dialogs.VKProgressDialog
import com.vk.core.dialogs.alert.VkAlertDialog
import com.vk.core.util.resolveDrawable
import com.vk.im.ui.R

object PopupUtils {

    @JvmStatic
    fun buildAlertDialog(
        context: Context,
        @StringRes titleResId: Int = 0,
        title: CharSequence = "",
        @StringRes msgResId: Int = 0,
        message: CharSequence = "",
        @StringRes positiveResId: Int = 0,
        positive: CharSequence = "",
        @StringRes negativeResId: Int = 0,
        negative: CharSequence = "",
        cancelable: Boolean = true,
        onPositive: (() -> Unit)? = null,
        onNegative: (() -> Unit)? = null,
        onCancel: (() -> Unit)? = null,
        onDismissListener: (() -> Unit)? = null
    ): AlertDialog.Builder {
        // A non-zero resource id wins over the plain text argument, so pass 0 to use the text.
        val titleText = if (titleResId != 0) context.getString(titleResId) else title
        val messageText = if (msgResId != 0) context.getString(msgResId) else message
        val positiveText = if (positiveResId != 0) context.getString(positiveResId) else positive
        val negativeText = if (negativeResId != 0) context.getString(negativeResId) else negative
        return VkAlertDialog.Builder(context).apply {
            setTitle(titleText)
            // An empty message is left unset so the dialog shows no blank message area.
            if (messageText.isNotEmpty()) setMessage(messageText)
            setCancelable(cancelable)
            // Both buttons are always added, even when their text is empty.
            setPositiveButton(positiveText) { _, _ -> onPositive?.invoke() }
            setNegativeButton(negativeText) { _, _ -> onNegative?.invoke() }
            // Cancel fires only on back or outside touch, while dismiss fires on every close, so
            // onDismissListener also runs after cancel or a button press.
            setOnCancelListener { onCancel?.invoke() }
            setOnDismissListener { onDismissListener?.invoke() }
        }
    }

    @JvmStatic
    fun buildListDialog(
        context: Context,
        @StringRes titleResId: Int = 0,
        title: String = "",
        items: List<String> = emptyList(),
        onItemClick: ((index: Int) -> Unit)? = null,
        onCancel: (() -> Unit)? = null,
        onDismissListener: (() -> Unit)? = null
    ): AlertDialog.Builder {
        val titleText = if (titleResId != 0) context.getString(titleResId) else title
        return VkAlertDialog.Builder(context).apply {
            val adapter = ArrayAdapter(context, R.layout.vkim_alert_item_simple, items)
            setTitle(titleText)
            // Which is the index into items, in the order given.
            setAdapter(adapter) { _, which -> onItemClick?.invoke(which) }
            setCancelable(true)
            setOnCancelListener { onCancel?.invoke() }
            setOnDismissListener { onDismissListener?.invoke() }
        }
    }

    @JvmStatic
    fun buildProgressDialog(
        context: Context,
        @StringRes titleResId: Int = 0,
        title: CharSequence = "",
        @StringRes msgResId: Int = 0,
        message: CharSequence = "",
        onCancel: (() -> Unit)? = null,
        onDismiss: (() -> Unit)? = null
    ): VKProgressDialog {
        val titleText = if (titleResId != 0) context.getString(titleResId) else title
        val messageText = if (msgResId != 0) context.getString(msgResId) else message
        return VKProgressDialog(context, R.style.VkIm_Dialog_Progress).apply {
            // Window is null-checked because the dialog may not have a window before it is shown.
            window?.setBackgroundDrawable(resolveDrawable(context, R.attr.im_bg_modal_dialog))
            setTitle(titleText)
            setMessage(messageText)
            // Indeterminate mode means no numeric progress is shown.
            isIndeterminate = true
            // The dialog can be cancelled only when an onCancel handler is given, so a progress
            // dialog without one stays up until dismissed in code.
            setCancelable(onCancel != null)
            // Outside touches never cancel it, even when cancelable.
            setCanceledOnTouchOutside(false)
            setOnCancelListener { onCancel?.invoke() }
            setOnDismissListener { onDismiss?.invoke() }
        }
    }
}
