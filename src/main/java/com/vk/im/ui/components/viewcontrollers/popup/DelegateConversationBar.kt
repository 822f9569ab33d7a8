/*
 * Controls two independent progress popups, one for a callback action and one for a hide action,
 * on the UI thread. A show request is not displayed at once: it is handed to the PopupScheduler
 * under its own tag. A dismiss cancels any pending request and closes the visible popup. Each
 * field holds its dialog while it is displayed, and the popup's dismiss handler resets it to null.
 */
package com.vk.im.ui.components.viewcontrollers.popup

import android.app.Dialog
import android.content.Context
import androidx.annotation.UiThread
import com.vk.core.extensions.isDialogShowing
import com.vk.im.ui.R
@UiThread
class DelegateConversationBar(
    private val context: Context,
    private val scheduler: PopupScheduler
) {
    companion object {
        /**
         * Identity-only tags let the scheduler cancel the two kinds of request separately. Because
         * they live in the companion, every instance uses the same objects.
         */
        private val hideTag = Any()
        private val callbackTag = Any()
    }

    private var hideDialog: Dialog? = null
    private var callbackDialog: Dialog? = null

    /**
     * Runs when the scheduled request fires. The callback becomes the popup's cancel action.
     */
    private fun showCallbackProgress(callback: () -> Unit) {
        val progress = PopupUtils.showProgress(context = context,
                text = R.string.vkim_popup_cnv_bar_cb_progress_desc,
                onCancel = callback,
                onDismiss = {
                    callbackDialog = null
                })
        progress.show()
        callbackDialog = progress
    }

    private fun showHideProgress(callback: () -> Unit) {
        val progress = PopupUtils.showProgress(context = context,
                text = R.string.vkim_popup_cnv_bar_hide_progress_desc,
                onCancel = callback,
                onDismiss = {
                    hideDialog = null
                })
        progress.show()
        hideDialog = progress
    }

    fun dismissAll() {
        dismissHide()
        dismissCallback()
    }

    fun showCallback(callback: () -> Unit, silent: Boolean) {
        // If a popup is already on screen it stays, and the new callback is dropped.
        if (isCallbackShowing) return
        scheduler.cancel(callbackTag)
        scheduler.schedule(runnable = { showCallbackProgress(callback) },
                tag = callbackTag,
                silent = silent)
    }

    fun dismissCallback() {
        scheduler.cancel(callbackTag)
        callbackDialog?.dismiss()
    }

    fun showHide(callback: () -> Unit, silent: Boolean) {
        if (isHideShowing) return
        scheduler.cancel(hideTag)
        scheduler.schedule(runnable = { showHideProgress(callback) },
                tag = hideTag,
                silent = silent)
    }

    fun dismissHide() {
        scheduler.cancel(hideTag)
        hideDialog?.dismiss()
    }

    val isCallbackShowing: Boolean
        get() {
            return callbackDialog.isDialogShowing()
        }

    val isHideShowing: Boolean
        get() {
            return hideDialog.isDialogShowing()
        }
}
