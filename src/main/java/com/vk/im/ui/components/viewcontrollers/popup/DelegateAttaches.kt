/*
 * Shows yes/no confirmation dialogs for deleting a photo or a video attach, and closes them on
 * request. Each dialog is built by PopupUtils.createAlertDialog, shown at once, and stored in a
 * field that its own dismiss callback resets to null, so the field follows the open dialog. A show
 * call returns early while DIalogExt.isShowing reports true for the stored dialog, which stops a
 * second copy from being built. dismissAll closes every stored dialog.
 */
package com.vk.im.ui.components.viewcontrollers.popup

import android.app.Dialog
import android.content.Context
import com.vk.core.extensions.DIalogExt
import com.vk.im.ui.R
/**
 * Handles popups related to attaches
 *
 */
class DelegateAttaches(private val context: Context, scheduler: PopupScheduler) {
    private var photoDialog: Dialog? = null
    private var videoDialog: Dialog? = null
    private var pendingDialog: Dialog? = null
    private var lastDialog: Dialog? = null

    /**
     * This only dismisses; each dialog's own onDismiss callback clears its field afterwards.
     */
    fun dismissAll() {
        dismissVideoDialogAgain()
        dismissVideoDialog()
        dismissPendingDialog()
        photoDialog?.dismiss()
        lastDialog?.dismiss()
    }

    /**
     * The listener runs only from the positive button; with a null listener the dialog still
     * appears, but nothing runs on Yes.
     */
    fun showDeletePhotoDialog(onPositiveClickListener: (() -> Unit)?) {
        if (DIalogExt.isShowing(photoDialog)) {
            return
        }
        photoDialog = PopupUtils.createAlertDialog(
            context,
            titleRes = R.string.vkim_photo_delete_alert_title,
            messageRes = R.string.vkim_photo_delete_alert_message,
            positiveRes = R.string.vkim_yes,
            negativeRes = R.string.vkim_no,
            onPositive = { onPositiveClickListener?.let { it() } },
            onDismiss = { photoDialog = null }
        ).show()
    }

    fun dismissVideoDialog() {
        videoDialog?.dismiss()
    }

    fun showDeleteVideoDialog(onPositiveClickListener: (() -> Unit)?) {
        if (DIalogExt.isShowing(videoDialog)) {
            return
        }
        videoDialog = PopupUtils.createAlertDialog(
            context,
            titleRes = R.string.vkim_video_delete_alert_title,
            messageRes = R.string.vkim_video_delete_alert_message,
            positiveRes = R.string.vkim_yes,
            negativeRes = R.string.vkim_no,
            onPositive = { onPositiveClickListener?.let { it() } },
            onDismiss = { videoDialog = null }
        ).show()
    }

    fun dismissVideoDialogAgain() {
        videoDialog?.dismiss()
    }

    fun dismissPendingDialog() {
        pendingDialog?.dismiss()
    }
}
