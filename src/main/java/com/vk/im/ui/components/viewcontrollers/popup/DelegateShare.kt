/*
 * Holds one optional share dialog and dismisses it on request; it does nothing when none is held.
 */
package com.vk.im.ui.components.viewcontrollers.popup

import android.app.Dialog
import android.content.Context

/** Share related dialogs */
class DelegateShare(context: Context, scheduler: PopupScheduler) {
    private var dialog: Dialog? = null

    fun dismiss() {
        dialog?.dismiss()
    }
}
