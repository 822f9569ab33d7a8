/*
 * Shows a single confirmation popup for clearing recent searches and keeps it so it can be closed
 * later; its onDismiss clears the stored dialog.
 */
package com.vk.im.ui.components.viewcontrollers.popup

import android.app.Dialog
import android.content.Context
import androidx.annotation.UiThread
import com.vk.im.ui.R
/** Searches related dialogs */
@UiThread
class DelegateSearches(private val context: Context, scheduler: PopupScheduler) {
    private var clearRecentDialog: Dialog? = null

    fun dismissAll() {
        dismissSubmitRecentClear()
    }

    /**
     * Unlike the other delegates, an open popup is dismissed and replaced rather than kept. The
     * nullable action is wrapped in a lambda, so a null action does nothing on the positive click.
     */
    fun showSubmitRecentClear(onPositiveClick: (() -> Unit)?) {
        dismissSubmitRecentClear()

        clearRecentDialog = context.createPopup(title = R.string.vkim_popup_search_clear_recent_submit_title,
                desc = R.string.vkim_popup_search_clear_recent_submit_desc,
                positiveButton = R.string.vkim_yes,
                negativeButton = R.string.vkim_cancel,
                onPositiveClick = { onPositiveClick?.invoke() },
                onDismiss = { clearRecentDialog = null }).show()
    }

    fun dismissSubmitRecentClear() {
        clearRecentDialog?.dismiss()
    }
}
