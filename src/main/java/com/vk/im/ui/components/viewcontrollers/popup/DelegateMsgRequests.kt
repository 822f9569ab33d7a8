/*
 * Manages the popups for handling message requests: confirmations to decline one request, to
 * decline all, or to reject a chat request with an option to also block, plus a progress dialog
 * for declining all. Each dialog lives in a field that its onDismiss callback resets to null, and
 * every show method first dismisses any open copy of the same dialog. The decline-all progress
 * dialog is not shown directly. Instead, it is handed to the PopupScheduler under the LOCK tag, so
 * a pending show can be cancelled through that tag.
 */
package com.vk.im.ui.components.viewcontrollers.popup

import android.app.Dialog
import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import androidx.annotation.MainThread
import com.vk.core.util.getAttrColor
import com.vk.im.ui.R
@MainThread
class DelegateMsgRequests(
    private val context: Context,
    private val scheduler: PopupScheduler
) {

    private var declineSubmitDialog: Dialog? = null
    private var rejectChatDialog: Dialog? = null
    private var declineAllSubmitDialog: Dialog? = null
    private var declineAllProgressDialog: Dialog? = null

    /**
     * Closes every dialog this class tracks, and also cancels a decline-all progress show still
     * held by the scheduler.
     */
    fun dismissAll() {
        dismissDeclineSubmit()
        dismissDeclineAllSubmit()
        dismissDeclineAllProgress()
        dismissRejectChat()
    }

    /**
     * Both buttons run confirm: the positive one with alsoBlock false and the negative one with
     * alsoBlock true, while the onDismiss callback only clears the field. name is inserted into
     * the description, and both button labels are painted in the theme's destructive color.
     */
    fun showRejectChatMsgRequest(name: String, confirm: (alsoBlock: Boolean) -> Unit) {
        rejectChatDialog?.dismiss()
        // Get data
        val description = context.getString(R.string.vkim_popup_chat_request_decline_submit_desc, name)
        val declineText = context.getString(R.string.vkim_popup_chat_request_decline_submit_yes).colorText(context.getAttrColor(R.attr.destructive))
        val declineAndDenyText = context.getString(R.string.vkim_popup_chat_request_decline_submit_no).colorText(context.getAttrColor(R.attr.destructive))
        // Show dialog
        rejectChatDialog = PopupUtils
                .confirmDialogBuilder(context,
                        messageText = description,
                        positiveButtonText = declineText,
                        negativeButtonText = declineAndDenyText,
                        onSubmit = { confirm(false) },
                        onNegative = { confirm(true) },
                        onDismiss = { rejectChatDialog = null })
                .show()
    }

    fun dismissRejectChat() {
        rejectChatDialog?.dismiss()
    }

    fun showDeclineAllSubmit(onSubmit: (() -> Unit)?) {
        dismissDeclineAllSubmit()
        declineAllSubmitDialog = PopupUtils
                .confirmDialogBuilder(context, message = R.string.vkim_popup_msg_request_decline_all_submit_desc, positiveButton = R.string.vkim_popup_msg_request_decline_submit_yes, negativeButton = R.string.vkim_popup_msg_request_decline_submit_no, onSubmit = onSubmit, onDismiss = { declineAllSubmitDialog = null })
                .show()
    }

    fun dismissDeclineAllSubmit() {
        declineAllSubmitDialog?.dismiss()
    }

    /**
     * Cancels any show still queued under LOCK before scheduling this one, so an earlier queued
     * show is dropped in favour of the new one. isSlow is passed to the scheduler as its silent
     * flag.
     */
    fun showDeclineAllProgress(onCancelListener: (() -> Unit)?, isSlow: Boolean) {
        dismissDeclineAllProgress()
        scheduler.cancel(LOCK)
        scheduler.schedule(
                runnable = { showDeclineAllProgressImpl(onCancelListener) },
                tag = LOCK,
                silent = isSlow
        )
    }

    /**
     * Runs from the scheduler. declineAllProgressDialog is set only here, so until this runs, only
     * the scheduler cancel in dismissDeclineAllProgress can stop the dialog.
     */
    private fun showDeclineAllProgressImpl(onCancelListener: (() -> Unit)?) {
        declineAllProgressDialog = PopupUtils
                .progressDialog(context, message = R.string.vkim_popup_msg_request_decline_all_progress_desc, onCancel = onCancelListener, onDismiss = { declineAllProgressDialog = null })
                .apply { show() }
    }

    /**
     * Cancelling the LOCK task first keeps a show that is still queued from opening the dialog
     * after this dismiss.
     */
    fun dismissDeclineAllProgress() {
        scheduler.cancel(LOCK)
        declineAllProgressDialog?.dismiss()
    }

    fun showDeclineSubmit(onSubmit: (() -> Unit)?) {
        dismissDeclineSubmit()
        declineSubmitDialog = PopupUtils
                .confirmDialogBuilder(context, message = R.string.vkim_popup_msg_request_decline_submit_desc, positiveButton = R.string.vkim_popup_msg_request_decline_submit_yes, negativeButton = R.string.vkim_popup_msg_request_decline_submit_no, onSubmit = onSubmit, onDismiss = { declineSubmitDialog = null })
                .show()
    }

    fun dismissDeclineSubmit() {
        declineSubmitDialog?.dismiss()
    }

    /**
     * Wraps the whole string in one foreground color span from 0 to length. With
     * SPAN_EXCLUSIVE_EXCLUSIVE, text later inserted at either end is not colored, and an empty
     * string gets a zero-length span.
     */
    private fun String.colorText(color: Int): SpannableStringBuilder {
        return SpannableStringBuilder(this).apply { setSpan(ForegroundColorSpan(color), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
    }

    private companion object {

        /**
         * A plain object used only as the scheduler tag. Because it lives in the companion, every
         * DelegateMsgRequests instance uses this same tag.
         */
        private val LOCK = Any()

    }

}
