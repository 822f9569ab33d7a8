package com.vk.im.ui.components.viewcontrollers.popup

import android.app.Dialog
import android.content.Context
import android.content.res.Resources
import android.view.View
import androidx.annotation.StringRes
import androidx.annotation.UiThread
import androidx.appcompat.app.AlertDialog
import com.vk.core.dialogs.actionspopup.ActionsPopup
import com.vk.core.dialogs.alert.VkAlertDialog
import com.vk.core.extensions.DIalogExt
import com.vk.im.ui.R
import com.vk.im.ui.components.viewcontrollers.popup.h.ActionItem
import com.vk.im.ui.components.viewcontrollers.popup.h.ActionItemsAdapter

/**
 * Handles common popups
 *
 */
@UiThread
class DelegateCommon(private val context: Context, scheduler: PopupScheduler) {
    private var alertDialog: AlertDialog? = null
    private var actionsListDialog: Dialog? = null
    private var actionItemsDialog: Dialog? = null
    private var actionItemsPopup: ActionsPopup? = null
    private var progressDialog: Dialog? = null
    private var secondaryDialog: Dialog? = null

    private val _scheduler = scheduler

    private fun showProgressImpl(
        titleRes: Int,
        title: CharSequence,
        messageRes: Int,
        message: CharSequence,
        onCancel: (() -> Unit)?
    ) {
        // The dismiss callback clears the field, so isProgressShowing becomes false after the
        // dialog closes.
        progressDialog = PopupUtils.createProgressDialog(
            context,
            titleRes,
            title,
            messageRes,
            message,
            onCancel
        ) { progressDialog = null }.apply {
            show()
        }

    }

    /**
     * Schedules [progress][Dialog] to be shown via the popup scheduler,
     * unless it is already showing
     */
    fun scheduleProgress(
        @StringRes titleRes: Int = Resources.ID_NULL,
        title: CharSequence = "",
        @StringRes messageRes: Int = Resources.ID_NULL,
        message: CharSequence = "",
        onCancel: (() -> Unit)? = null,
        cancelable: Boolean = false
    ) {
        // A progress dialog already on screen is kept, and the pending task is left alone.
        if (isProgressShowing) {
            return
        }
        // Any earlier pending progress task is cancelled first, so at most one stays queued under
        // the shared token.
        _scheduler.cancel(CANCEL_TOKEN)
        _scheduler.schedule(
            Runnable { showProgressImpl(titleRes, title, messageRes, message, onCancel) },
            CANCEL_TOKEN,
            cancelable
        )
    }

    /**
     * To close action items.
     * [.showActionItemsList].
     */
    fun dismissActionItems() {
        // Dismissed before the reference is dropped, so a later call never reaches this instance
        // again.
        actionItemsDialog?.dismiss()
        actionItemsDialog = null
        actionItemsPopup?.let {
            it.dismiss()
            actionItemsPopup = null
        }
    }

    /**
     * Shows [AlertDialog] optionally containing positive and/or negative buttons
     * @param titleRes optional title resource id
     * @param title optional title
     * @param messageRes optional message resource id
     * @param message optional message
     * @param positiveRes optional positive button text resource id
     * @param positive optional positive button text
     * @param negativeRes optional negative button text resource id
     * @param negative optional negative button text
     * @param cancelable whether the dialog can be cancelled
     * @param onPositive positive button callback
     * @param onNegative negative button callback
     * @param onCancel cancel callback
     * @param onDismiss dismiss callback
     */
    fun showAlertDialog(
        @StringRes titleRes: Int = Resources.ID_NULL,
        title: CharSequence = "",
        @StringRes messageRes: Int = Resources.ID_NULL,
        message: CharSequence = "",
        @StringRes positiveRes: Int = Resources.ID_NULL,
        positive: CharSequence = "",
        @StringRes negativeRes: Int = Resources.ID_NULL,
        negative: CharSequence = "",
        cancelable: Boolean = false,
        onPositive: (() -> Unit)? = null,
        onNegative: (() -> Unit)? = null,
        onCancel: (() -> Unit)? = null,
        onDismiss: (() -> Unit)? = null
    ) {
        // Only one alert is kept: the previous one is dismissed before the new one replaces the
        // field.
        dismissAlertDialog()
        alertDialog = PopupUtils.createAlertDialog(
            context,
            titleRes, title, messageRes, message, positiveRes, positive,
            negativeRes, negative, cancelable, onPositive, onNegative, onCancel, onDismiss
        ).show()
    }

    /**
     * Displays action items. There are two ways for showing action items list:
     * [Popup][ActionsPopup] and [List Dialog][AlertDialog]. If you want to use Popup,
     * pass not null view parameter.
     * @param view If not null, will be anchor for popup
     * @param items items to show
     * @param onItemClickListener action on click
     */
    fun showActionItemsList(
        view: View?,
        items: List<ActionItem>,
        onItemClickListener: ((ActionItem) -> Unit)?
    ) {
        // Any earlier list or popup is closed even when the new item list is empty.
        dismissActionItems()

        // An empty list shows nothing, leaving the screen with no action items open.
        if (items.isEmpty()) {
            return
        }

        if (view == null) {
            val adapter = ActionItemsAdapter(items)
            val builder = VkAlertDialog.Builder(context)
            // The adapter position indexes straight into items, since the adapter is built from
            // the same list.
            builder.setAdapter(adapter) { _, which ->
                actionItemsDialog?.hide()
                onItemClickListener?.invoke(items[which])
            }
            builder.setCancelable(true)
            actionItemsDialog = builder.show()
        } else {
            val builder = ActionsPopup.Builder(view, true)
            builder.setTintAttr(R.attr.accent)
            for (item in items) {
                builder.addItem(item.title, item.icon, false) {
                    onItemClickListener?.invoke(item)
                    // The popup field is cleared after the callback, once an item has been chosen.
                    actionItemsPopup = null
                }
            }
            actionItemsPopup = builder.show()
        }

    }

    /**
     * Shows [AlertDialog] with list
     *
     * @param list items to show
     * @param onSelectListener if not null item click listener on item in list
     * @param onCancelListener on cancel call back
     * @see showActionItemsList
     */
    fun showActionsList(
        title: CharSequence,
        list: List<String>,
        onSelectListener: ((Int) -> Unit)?,
        onCancelListener: (() -> Unit)?
    ) {
        // The previous list closes even when the new list is empty, so nothing stale stays on
        // screen.
        dismissActionsList()

        if (list.isEmpty()) {
            return
        }

        // Clearing the field on dismiss keeps it from pointing at a closed dialog.
        actionsListDialog = PopupUtils.createListDialog(
            context,
            list = list,
            onSelect = { onSelectListener?.invoke(it) },
            onCancel = { onCancelListener?.invoke() },
            onDismiss = { actionsListDialog = null }
        ).show()
    }

    /**
     * To show loading indicator.
     * @param onCancel on cancel action
     * @param cancelable is cancelable
     */
    fun showLoading(onCancel: (() -> Unit)? = null, cancelable: Boolean = false) {
        scheduleProgress(
            messageRes = R.string.vkim_loading,
            onCancel = onCancel,
            cancelable = cancelable
        )
    }

    /**
     * To close list. It is not necessary to call [.showActionsList].
     */
    fun dismissActionsList() {
        actionsListDialog?.dismiss()
        actionsListDialog = null
    }

    fun dismissSecondaryDialog() {
        secondaryDialog?.dismiss()
    }

    /**
     * Each step checks for null itself; hideProgress and hideLoadingIndicator repeat
     * dismissProgress, which is harmless.
     */
    fun dismissAll() {
        dismissSecondaryDialog()
        dismissAlertDialog()
        dismissProgress()
        dismissActionsList()
        dismissActionItems()
        hideProgress()
        hideLoadingIndicator()
    }

    /**
     * To dismiss progress dialog. It is not necessary to call [.scheduleProgress].
     */
    fun hideProgress() {
        dismissProgress()
    }

    fun dismissProgress() {
        // Cancelling the token drops a progress task that has not run yet, so a late scheduled
        // dialog cannot appear after this call.
        _scheduler.cancel(CANCEL_TOKEN)
        progressDialog?.dismiss()
    }

    /**
     * To dismiss loading indicator.
     */
    fun hideLoadingIndicator() {
        dismissProgress()
    }

    /**
     * To dismiss [AlertDialog] if was showed, use with [.showAlertDialog]
     */
    fun dismissAlertDialog() {
        alertDialog?.dismiss()
        alertDialog = null
    }

    val isProgressShowing: Boolean
        get() = DIalogExt.isShowing(progressDialog)

    companion object {
        // A private identity object, so cancel removes only tasks this class scheduled.
        private val CANCEL_TOKEN = Any()
    }
}
