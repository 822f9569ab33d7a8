/*
 * Builds alert, list and progress dialogs from either string resources or literal text, and wires
 * optional callbacks to buttons, item taps, cancel and dismiss. The three create functions do the
 * work, while the other functions and the Context extensions only map their own parameter names
 * onto them. The wrappers zero a resource id whenever its literal text is non-empty, so the text
 * wins. Builders come back unshown, and the progress dialog is constructed but not shown, so
 * callers must call show themselves.
 */
package com.vk.im.ui.components.viewcontrollers.popup

import android.content.Context
import android.widget.ArrayAdapter
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import android.app.ProgressDialog
import com.vk.core.dialogs.alert.VkAlertDialog
import com.vk.core.util.getDrawableCompat
import com.vk.core.util.resolveAttrRes
import com.vk.im.ui.R

object PopupUtils {

    /**
     * A resource id of 0 means "no resource". Any nonzero id overrides the matching text argument.
     */
    @JvmStatic
    fun createAlertDialog(
        context: Context,
        @StringRes titleRes: Int = 0,
        title: CharSequence = "",
        @StringRes messageRes: Int = 0,
        message: CharSequence = "",
        @StringRes positiveRes: Int = 0,
        positive: CharSequence = "",
        @StringRes negativeRes: Int = 0,
        negative: CharSequence = "",
        cancelable: Boolean = true,
        onPositive: (() -> Unit)? = null,
        onNegative: (() -> Unit)? = null,
        onCancel: (() -> Unit)? = null,
        onDismiss: (() -> Unit)? = null
    ): AlertDialog.Builder {
        // For example, titleRes 0 with title "Delete?" gives "Delete?". A nonzero titleRes ignores
        // title entirely.
        val titleText = if (titleRes != 0) context.getString(titleRes) else title
        val messageText = if (messageRes != 0) context.getString(messageRes) else message
        val positiveText = if (positiveRes != 0) context.getString(positiveRes) else positive
        val negativeText = if (negativeRes != 0) context.getString(negativeRes) else negative
        val onDismissListener = onDismiss
        return VkAlertDialog.Builder(context).apply {
            setTitle(titleText)
            // An empty message is left out entirely. The title and both button labels are always
            // passed on, even when they are empty.
            if (messageText.isNotEmpty()) setMessage(messageText)
            setCancelable(cancelable)
            // Each button runs its callback when it is clicked. A null callback makes the click do
            // nothing extra.
            setPositiveButton(positiveText) { _, _ -> onPositive?.invoke() }
            setNegativeButton(negativeText) { _, _ -> onNegative?.invoke() }
            // Both listeners are always installed, and each invokes its callback only if that
            // callback is non-null.
            setOnCancelListener { onCancel?.invoke() }
            setOnDismissListener { onDismissListener?.invoke() }
        }
    }

    /**
     * The onSelect callback receives the tapped position in list, counted from 0. The dialog is
     * always cancelable, whatever callbacks are given.
     */
    @JvmStatic
    fun createListDialog(
        context: Context,
        @StringRes titleResId: Int = 0,
        title: String = "",
        list: List<String> = emptyList(),
        onSelect: ((index: Int) -> Unit)? = null,
        onCancel: (() -> Unit)? = null,
        onDismiss: (() -> Unit)? = null
    ): AlertDialog.Builder {
        val items = list
        val onItemClick = onSelect
        val onDismissListener = onDismiss
        val titleText = if (titleResId != 0) context.getString(titleResId) else title
        return VkAlertDialog.Builder(context).apply {
            // Each string is rendered with the vkim_alert_item_simple layout. An empty list gives
            // a dialog with only a title.
            val adapter = ArrayAdapter(context, R.layout.vkim_alert_item_simple, items)
            setTitle(titleText)
            setAdapter(adapter) { _, which -> onItemClick?.invoke(which) }
            setCancelable(true)
            setOnCancelListener { onCancel?.invoke() }
            setOnDismissListener { onDismissListener?.invoke() }
        }
    }

    @JvmStatic
    fun createProgressDialog(
        context: Context,
        @StringRes titleResId: Int = 0,
        title: CharSequence = "",
        @StringRes msgResId: Int = 0,
        message: CharSequence = "",
        onCancel: (() -> Unit)? = null,
        onDismiss: (() -> Unit)? = null
    ): ProgressDialog {
        val titleText = if (titleResId != 0) context.getString(titleResId) else title
        val messageText = if (msgResId != 0) context.getString(msgResId) else message
        return ProgressDialog(context, R.style.VkIm_Dialog_Progress).apply {
            // Resolves the theme's modal background attribute. If it resolves to 0, no drawable is
            // loaded and null is passed instead. If the window is null, the call is skipped.
            window?.setBackgroundDrawable(context.resolveAttrRes(R.attr.im_bg_modal_dialog).takeIf { it != 0 }?.let { context.getDrawableCompat(it) })
            setTitle(titleText)
            setMessage(messageText)
            // An indeterminate dialog shows a spinner with no progress value.
            isIndeterminate = true
            // The dialog can be cancelled by the user only when onCancel is given. With onCancel
            // null, it closes only when code dismisses it.
            setCancelable(onCancel != null)
            // Touching outside never cancels the dialog, even when it is cancelable.
            setCanceledOnTouchOutside(false)
            setOnCancelListener { onCancel?.invoke() }
            setOnDismissListener { onDismiss?.invoke() }
        }
    }

    /** A progress with the text [text] (a string resource). */
    @JvmStatic
    fun showProgress(context: Context, @StringRes text: Int, onCancel: (() -> Unit)? = null, onDismiss: (() -> Unit)? = null): ProgressDialog =
        createProgressDialog(context, msgResId = text, onCancel = onCancel, onDismiss = onDismiss)

    /**
     * Like showProgress, this returns the dialog without showing it and sets no title.
     */
    @JvmStatic
    fun progressDialog(context: Context, @StringRes message: Int, onCancel: (() -> Unit)? = null, onDismiss: (() -> Unit)? = null): ProgressDialog =
        createProgressDialog(context, msgResId = message, onCancel = onCancel, onDismiss = onDismiss)

    /**
     * The title stays empty and no cancel callback is passed, so a user cancel reaches the caller
     * only through onDismiss.
     */
    @JvmStatic
    fun listDialogBuilder(context: Context, items: List<String>, onClick: ((Int) -> Unit)? = null, onDismiss: (() -> Unit)? = null): AlertDialog.Builder =
        createListDialog(context, list = items, onSelect = onClick, onDismiss = onDismiss)

    /** A question with a yes and a no; a text argument wins over its resource. */
    @JvmStatic
    fun confirmDialogBuilder(
        context: Context,
        @StringRes title: Int = 0,
        @StringRes message: Int = 0,
        messageText: CharSequence = "",
        @StringRes positiveButton: Int = 0,
        positiveButtonText: CharSequence = "",
        @StringRes negativeButton: Int = 0,
        negativeButtonText: CharSequence = "",
        onSubmit: (() -> Unit)? = null,
        onNegative: (() -> Unit)? = null,
        onDismiss: (() -> Unit)? = null
    ): AlertDialog.Builder = createAlertDialog(
        context,
        titleRes = title,
        messageRes = if (messageText.isEmpty()) message else 0,
        message = messageText,
        positiveRes = if (positiveButtonText.isEmpty()) positiveButton else 0,
        positive = positiveButtonText,
        negativeRes = if (negativeButtonText.isEmpty()) negativeButton else 0,
        negative = negativeButtonText,
        onPositive = onSubmit,
        onNegative = onNegative,
        onDismiss = onDismiss
    )
}

/** A popup: a question with buttons, or a title over a list of options. */
fun Context.createPopup(
    @StringRes title: Int = 0,
    @StringRes desc: Int = 0,
    @StringRes positiveButton: Int = 0,
    @StringRes negativeButton: Int = 0,
    onPositiveClick: (() -> Unit)? = null,
    onNegativeClick: (() -> Unit)? = null,
    onCancel: (() -> Unit)? = null,
    onDismiss: (() -> Unit)? = null
): AlertDialog.Builder = PopupUtils.createAlertDialog(
    this, titleRes = title, messageRes = desc, positiveRes = positiveButton, negativeRes = negativeButton,
    onPositive = onPositiveClick, onNegative = onNegativeClick, onCancel = onCancel, onDismiss = onDismiss
)

/**
 * The title is converted with toString, so any spans in the CharSequence are dropped. No cancel
 * callback is wired.
 */
fun Context.createPopup(
    title: CharSequence,
    options: List<String>,
    onOptionClick: ((Int) -> Unit)? = null,
    onDismiss: (() -> Unit)? = null
): AlertDialog.Builder = PopupUtils.createListDialog(this, title = title.toString(), list = options, onSelect = onOptionClick, onDismiss = onDismiss)

/**
 * Creates a progress dialog with a message resource and no title. It is cancelable only when
 * onCancel is given.
 */
fun Context.createProgress(@StringRes desc: Int, onCancel: (() -> Unit)? = null, onDismiss: (() -> Unit)? = null): ProgressDialog =
    PopupUtils.createProgressDialog(this, msgResId = desc, onCancel = onCancel, onDismiss = onDismiss)
