/*
 * Manages the pinned-message popups: the confirmations and the progress popups for attaching and
 * detaching, with at most one field per kind. Confirmations are built and shown at once. Progress
 * popups go through the PopupScheduler under a per-kind key and are built later by the private
 * show*Dialog methods. Each popup's onDismiss clears its field, and the isXShowing guards read
 * that field.
 */
package com.vk.im.ui.components.viewcontrollers.popup

import android.app.Dialog
import android.content.Context
import androidx.annotation.UiThread
import com.vk.core.extensions.isShowing
import com.vk.im.ui.R
/** Pinned msg related dialogs and progress dialogs */
@UiThread
class DelegatePinnedMsg(private val context: Context, private val scheduler: PopupScheduler) {
    /**
     * Null until the dialog is shown, and null again after its onDismiss runs.
     */
    private var attachSubmitDialog: Dialog? = null
    private var attachProgressDialog: Dialog? = null
    private var detachSubmitDialog: Dialog? = null
    private var detachProgressDialog: Dialog? = null

    fun dismissAll() {
        dismissAttachSubmit()
        dismissAttachProgress()
        dismissDetachSubmit()
        dismissDetachProgress()
    }

    /**
     * Returns early while the dialog is already open, so repeated calls don't stack confirmations.
     */
    fun showAttachSubmit(onPositiveClick: () -> Unit) {
        if (isAttachSubmitShowing()) return

        attachSubmitDialog = context.createPopup(title = R.string.vkim_popup_pinned_msg_attach_submit_title,
                desc = R.string.vkim_popup_pinned_msg_attach_submit_desc,
                positiveButton = R.string.vkim_popup_pinned_msg_attach_submit_yes,
                negativeButton = R.string.vkim_popup_pinned_msg_attach_submit_no,
                onPositiveClick = onPositiveClick,
                onDismiss = { attachSubmitDialog = null }).show()
    }

    /**
     * onNegativeClick doubles as onCancel, so backing out of the dialog takes the same path as the
     * cancel button.
     */
    fun showDetachSubmit(onPositiveClick: (() -> Unit)? = null, onNegativeClick: (() -> Unit)? = null) {
        if (isDetachSubmitShowing()) return

        detachSubmitDialog = context.createPopup(title = R.string.vkim_popup_pinned_msg_detach_sumit_title,
                desc = R.string.vkim_popup_pinned_msg_detach_sumit_desc,
                positiveButton = R.string.vkim_popup_pinned_msg_detach_sumit_yes,
                negativeButton = R.string.vkim_popup_pinned_msg_detach_sumit_cancel,
                onPositiveClick = onPositiveClick,
                onNegativeClick = onNegativeClick,
                onCancel = onNegativeClick,
                onDismiss = { detachSubmitDialog = null }).show()
    }

    /**
     * The guard sees only a visible dialog, so an earlier queued request is cancelled by key
     * before rescheduling; two calls made before the first one runs leave one queued show.
     */
    fun showAttachProgress(onCancelListener: () -> Unit, delayed: Boolean) {
        if (isAttachProgressShowing()) return

        scheduler.cancel(attachProgressKey)
        scheduler.schedule({ showAttachProgressDialog(onCancelListener) }, attachProgressKey, delayed)
    }

    fun showDetachProgress(onCancelListener: () -> Unit, delayed: Boolean) {
        if (isDetachProgressShowing()) return

        scheduler.cancel(detachProgressKey)
        scheduler.schedule({ showDetachProgressDialog(onCancelListener) }, detachProgressKey, delayed)
    }

    /**
     * Run by the scheduler; the listener is wired as onCancel, and onDismiss frees the field.
     */
    private fun showAttachProgressDialog(onCancelListener: () -> Unit) {
        attachProgressDialog = context.createProgress(desc = R.string.vkim_popup_pinned_msg_attach_progress_desc,
                onCancel = onCancelListener,
                onDismiss = { attachProgressDialog = null }).apply { show() }
    }

    private fun showDetachProgressDialog(onCancelListener: () -> Unit) {
        detachProgressDialog = context.createProgress(desc = R.string.vkim_popup_pinned_msg_detach_progress_desc,
                onCancel = onCancelListener,
                onDismiss = { detachProgressDialog = null }).apply { show() }
    }

    fun dismissAttachSubmit() {
        attachSubmitDialog?.dismiss()
    }

    /**
     * Cancels by key first, so a queued show is dropped as well as a visible dialog.
     */
    fun dismissAttachProgress() {
        scheduler.cancel(attachProgressKey)
        attachProgressDialog?.dismiss()
    }

    fun dismissDetachSubmit() {
        detachSubmitDialog?.dismiss()
    }

    fun dismissDetachProgress() {
        scheduler.cancel(detachProgressKey)
        detachProgressDialog?.dismiss()
    }

    fun isAttachProgressShowing() = attachProgressDialog.isShowing()
    fun isAttachSubmitShowing() = attachSubmitDialog.isShowing()
    fun isDetachProgressShowing() = detachProgressDialog.isShowing()
    fun isDetachSubmitShowing() = detachSubmitDialog.isShowing()

    companion object {
        // Keys identifying the scheduled progress popups
        private val attachProgressKey = Any()
        // Each key is a distinct Any instance that equals only itself; since they live in the
        // companion, both keys are shared by every DelegatePinnedMsg.
        private val detachProgressKey = Any()
    }
}
