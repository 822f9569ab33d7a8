package com.vk.im.ui.components.viewcontrollers.popup

import android.app.Dialog
import android.content.Context
import androidx.annotation.UiThread
import com.vk.im.ui.R.string as StringRes2
/** Searches related dialogs */
@UiThread
class DelegateSearches(private val context: Context, scheduler: PopupScheduler) {
    private var clearRecentDialog: Dialog? = null

    fun dismissAll() {
        dismissSubmitRecentClear()
    }

    fun showSubmitRecentClear(onPositiveClick: (() -> Unit)?) {
        // Unlike the other delegates, a new request replaces an open dialog, so the latest
        // onPositiveClick is the one that runs.
        dismissSubmitRecentClear()

        clearRecentDialog = context.createPopup(title = StringRes2.vkim_popup_search_clear_recent_submit_title,
                desc = StringRes2.vkim_popup_search_clear_recent_submit_desc,
                positiveButton = StringRes2.vkim_yes,
                negativeButton = StringRes2.vkim_cancel,
                onPositiveClick = { onPositiveClick?.invoke() },
                onDismiss = { clearRecentDialog = null }).show()
    }

    fun dismissSubmitRecentClear() {
        clearRecentDialog?.dismiss()
    }
}
