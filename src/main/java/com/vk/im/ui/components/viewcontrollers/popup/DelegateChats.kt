/*
 * Shows the chat-list popups: a bottom sheet offering to create a casper chat, and a confirmation
 * before a chat link is invalidated. Both popups are kept in fields so that dismissAll can close
 * them. The link dialog's field is cleared in its dismiss callback, which also fires
 * onLinkInvalidateDismiss, and isLinkInvalidateDialogShown stops a second link dialog from
 * opening.
 */
package com.vk.im.ui.components.viewcontrollers.popup

import android.app.Dialog
import android.content.Context
import androidx.annotation.UiThread
import com.vk.core.dialogs.bottomsheet.ModalBottomSheet
import com.vk.core.extensions.DIalogExt
import com.vk.core.util.getTintedDrawable
import com.vk.im.ui.R
/**
 * Handles popups related to dialogs list
 *
 */
@UiThread
class DelegateChats(private val context: Context, scheduler: PopupScheduler) {
    private var linkInvalidateDialog: Dialog? = null
    private var bottomSheet: ModalBottomSheet? = null

    /** Run when the link invalidation's question closes, whichever way. */
    var onLinkInvalidateDismiss: (() -> Unit)? = null

    private fun dismissBottomSheet() {
        bottomSheet?.let {
            it.dismiss()
        }
    }

    fun dismissAll() {
        dismissLinkInvalidateDialog()
        dismissBottomSheet()
    }

    /**
     * There is no showing check here, unlike the link dialog, so each call builds a new sheet and
     * bottomSheet holds only the latest one; functions runs on the positive button.
     */
    fun showCreateCasperChatDialog(functions: () -> Unit) {
        val bottomSheetBuilder = ModalBottomSheet.Builder(context)

        // The !! throws if getTintedDrawable returns null for the icon.
        val icon = context.getTintedDrawable(R.drawable.ic_ghost_outline_56, R.attr.accent)!!
        bottomSheetBuilder.setIcon(icon)
        bottomSheetBuilder.setTitle(R.string.vkim_dialog_title_create_casper_chat)
        bottomSheetBuilder.setMessage(R.string.vkim_dialog_message_create_casper_chat)
        bottomSheetBuilder.setPositiveButton(
            R.string.vkim_dialog_btn_create_casper_chat,
            CreateChatClickListener { functions() }
        )
        bottomSheet = bottomSheetBuilder.show()
    }

    /**
     * This leaves linkInvalidateDialog set; the onDismiss callback given at creation clears it and
     * then calls onLinkInvalidateDismiss.
     */
    fun dismissLinkInvalidateDialog() {
        linkInvalidateDialog?.dismiss()
    }

    fun showLinkInvalidateSubmit(onPositiveClickListener: (() -> Unit)?) {
        if (isLinkInvalidateDialogShown()) {
            return
        }
        linkInvalidateDialog = PopupUtils.createAlertDialog(
            context,
            titleRes = R.string.vkim_dialogs_list_confirm_title,
            messageRes = R.string.vkim_chat_make_link_invalidate_confrm,
            positiveRes = R.string.vkim_chat_make_link_invalidate_confirm_ok,
            negativeRes = R.string.vkim_cancel,
            onPositive = { onPositiveClickListener?.invoke() },
            onDismiss = {
                linkInvalidateDialog = null
                onLinkInvalidateDismiss?.invoke()
            }
        ).show()
    }

    fun isLinkInvalidateDialogShown() : Boolean {
        return DIalogExt.isShowing(linkInvalidateDialog)
    }
}
