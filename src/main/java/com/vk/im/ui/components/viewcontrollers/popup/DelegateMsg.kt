/*
 * Shows and tracks the popup dialogs for acting on chat messages: a list of message actions,
 * delete and mark-as-spam confirmations, and progress dialogs for both operations. Each dialog is
 * kept in its own nullable field, and the onDismiss callback passed to that dialog clears the
 * field, so the is...Showing checks and dismiss methods act on the current dialog or do nothing.
 * Selections, submits and cancels go back to the caller through the listener lambdas given to each
 * show method. Delete confirmation replaces an open copy, while the other show methods ignore the
 * call if their dialog is already up.
 */
package com.vk.im.ui.components.viewcontrollers.popup

import android.app.Dialog
import android.content.Context
import androidx.annotation.StringRes
import androidx.annotation.UiThread
import com.vk.core.extensions.retainKeys
import com.vk.im.ui.R
import com.vk.im.ui.components.common.MsgAction
import ru.vtosters.lite.dnr.DNRInjector

@UiThread
class DelegateMsg(
    private val context: Context,
    scheduler: PopupScheduler
) {

    /**
     * Each field is set when its dialog is shown and reset to null by that dialog's onDismiss
     * callback.
     */
    private var msgActionsDialog: Dialog? = null
    private var deleteProgressDialog: Dialog? = null
    private var deleteSubmitDialog: Dialog? = null
    private var markAsSpamProgressDialog: Dialog? = null
    private var markAsSpamSubmitDialog: Dialog? = null

    fun isMsgActionsShowing(): Boolean {
        return msgActionsDialog?.isShowing == true
    }

    fun isDeleteProgressShowing(): Boolean {
        return deleteProgressDialog?.isShowing == true
    }

    fun isMarkAsSpamProgressShowing(): Boolean {
        return markAsSpamProgressDialog?.isShowing == true
    }

    fun isMarkAsSpamSubmitShowing(): Boolean {
        return markAsSpamSubmitDialog?.isShowing == true
    }

    /**
     * Closes the delete and spam dialogs, both confirmations and progress; each dismiss does
     * nothing when its field is null. The message actions list is not part of this call.
     */
    fun dismissAll() {
        dismissDeleteSubmit()
        dismissDeleteProgress()
        dismissMarkAsSpamSubmit()
        dismissMarkAsSpamProgress()
    }

    /**
     * Returns without showing anything when the list is already open or no actions are given.
     * Otherwise the label map is narrowed with retainKeys to the given actions, and a tapped row
     * is mapped back to its MsgAction for onSelectListener.
     */
    fun showMsgActions(actions: List<MsgAction>, onSelectListener: ((MsgAction) -> Unit)?, onDismissListener: (() -> Unit)?) {
        if (isMsgActionsShowing() || actions.isEmpty()) {
            return
        }
        // ACTION_LABELS goes through DNRInjector.injectToHashMapMsg, and the result is copied into
        // a new LinkedHashMap, so retainKeys on the next line edits only this per-call copy and
        // never the shared companion map.
        val content = LinkedHashMap(DNRInjector.injectToHashMapMsg(ACTION_LABELS))
        content.retainKeys(actions)
        // Prepare data for builder
        val contentIds = content.keys.toList()
        // contentIds and labels are both read from the same map, so they line up by position: if
        // the map holds REPLY then DELETE, tapping row 1 gives contentIds[1] = DELETE. onDismiss
        // clears msgActionsDialog before calling onDismissListener, so isMsgActionsShowing is
        // already false inside that listener.
        val labels = content.values.map { context.getString(it.labelResId) }
        // Show builder
        msgActionsDialog = PopupUtils.listDialogBuilder(context, items = labels, onClick = { index -> contentIds[index]?.let { onSelectListener?.invoke(it) } }, onDismiss = { msgActionsDialog = null; onDismissListener?.invoke() }).show()
    }

    /**
     * Ignores the call while a delete progress dialog is open. onCancelListener becomes the
     * dialog's cancel callback, while onDismiss only clears the field.
     */
    fun showDeleteProgress(onCancelListener: (() -> Unit)?) {
        if (isDeleteProgressShowing()) {
            return
        }
        deleteProgressDialog = PopupUtils
                .progressDialog(context, message = R.string.vkim_msg_delete_progress_many_desc, onCancel = onCancelListener, onDismiss = { deleteProgressDialog = null })
                .apply { show() }
    }

    fun dismissDeleteProgress() {
        deleteProgressDialog?.dismiss()
    }

    /**
     * Follows the same pattern as showDeleteProgress, using the spam progress message.
     */
    fun showMarkAsSpamProgress(onCancelListener: (() -> Unit)?) {
        if (isMarkAsSpamProgressShowing()) {
            return
        }
        markAsSpamProgressDialog = PopupUtils
                .progressDialog(context, message = R.string.vkim_msg_header_spam_progress_desc, onCancel = onCancelListener, onDismiss = { markAsSpamProgressDialog = null })
                .apply { show() }
    }

    fun dismissMarkAsSpamProgress() {
        markAsSpamProgressDialog?.dismiss()
    }


    /**
     * Unlike the other show methods, this one replaces an open confirmation instead of ignoring
     * the call. onSubmitListener receives whether delete-for-all was selected when submit was
     * pressed.
     */
    fun showDeleteSubmit(
        msgCount: Int,
        canDeleteForAll: Boolean,
        initialDeleteForAll: Boolean,
        onSubmitListener: ((deleteForAll: Boolean) -> Unit)?
    ) {
        // Title choice: canDeleteForAll true with msgCount 1 gives the single question title, and
        // true with 5 gives the many question title. False with 1 or 5 gives the matching default
        // title.
        dismissDeleteSubmit()
        // Set title
        val titleResId = if (canDeleteForAll && msgCount == 1) R.string.vkim_popup_msg_delete_submit_title_question_single
        else if (canDeleteForAll) R.string.vkim_popup_msg_delete_submit_title_question_many
        else if (msgCount == 1) R.string.vkim_popup_msg_delete_submit_title_default_single
        else R.string.vkim_popup_msg_delete_submit_title_default_many
        val checkboxLabel = context.getString(R.string.vkim_popup_msg_delete_submit_checkbox_for_all)
        // This starts false whenever deleting for all is not allowed, even if initialDeleteForAll
        // is true. The checkbox callback updates this captured var, and the onSubmit lambda reads
        // it later, so submit reports the last checkbox state.
        var isDeleteForAllSelected = canDeleteForAll && initialDeleteForAll
        // Build dialog
        val builder = PopupUtils
                .confirmDialogBuilder(context, title = titleResId, positiveButton = R.string.vkim_popup_msg_delete_submit_yes, negativeButton = R.string.vkim_popup_msg_delete_submit_cancel, onSubmit = { onSubmitListener?.invoke(isDeleteForAllSelected) }, onDismiss = { deleteSubmitDialog = null })
        // When delete-for-all is allowed, the dialog shows the checkbox, pre-checked from
        // initialDeleteForAll. Otherwise it shows a plural description: msgCount 3 selects the
        // plural form for 3 and formats 3 into it.
        if (canDeleteForAll) {
            builder.setMultiChoiceItems(arrayOf(checkboxLabel), booleanArrayOf(initialDeleteForAll)) { _, _, isChecked -> isDeleteForAllSelected = isChecked }
        } else {
            val desc = context.resources.getQuantityString(com.vk.im.ui.R.plurals.vkim_popup_msg_delete_submit_desc, msgCount, msgCount)
            builder.setMessage(desc)
        }
        // Show dialog
        deleteSubmitDialog = builder.show()
    }

    fun dismissDeleteSubmit() {
        deleteSubmitDialog?.dismiss()
    }

    /**
     * Ignores the call while a spam confirmation is already showing. The description is the plural
     * string for msgCount, and onPositiveClickListener runs only from the submit callback.
     */
    fun showMarkAsSpamSubmit(
        msgCount: Int,
        onPositiveClickListener: (() -> Unit)?
    ) {
        if (isMarkAsSpamSubmitShowing()) {
            return
        }
        val message = context.resources.getQuantityString(com.vk.im.ui.R.plurals.vkim_popup_msg_spam_submit_desc, msgCount, msgCount)
        markAsSpamSubmitDialog = PopupUtils
                .confirmDialogBuilder(context, title = R.string.vkim_popup_msg_spam_submit_title, messageText = message, positiveButton = R.string.vkim_popup_msg_spam_submit_yes, negativeButton = R.string.vkim_popup_msg_spam_submit_cancel, onSubmit = { onPositiveClickListener?.invoke() }, onDismiss = { markAsSpamSubmitDialog = null })
                .show()
    }

    fun dismissMarkAsSpamSubmit() {
        markAsSpamSubmitDialog?.dismiss()
    }

    private companion object {

        /**
         * Maps each MsgAction that can be listed to its label. showMsgActions reads it through a
         * copy, so this map itself stays unchanged.
         */
        private val ACTION_LABELS = linkedMapOf<MsgAction, ActionRes>(
                MsgAction.RETRY to ActionRes(R.string.vkim_msg_action_retry),
                MsgAction.REPLY to ActionRes(R.string.vkim_msg_action_reply),
                MsgAction.FORWARD to ActionRes(R.string.vkim_msg_action_forward),
                MsgAction.PIN to ActionRes(R.string.vkim_msg_action_pin),
                MsgAction.UNPIN to ActionRes(R.string.vkim_msg_action_unpin),
                MsgAction.COPY to ActionRes(R.string.vkim_msg_action_copy),
                MsgAction.EDIT to ActionRes(R.string.vkim_msg_action_edit),
                MsgAction.DELETE to ActionRes(R.string.vkim_msg_action_delete),
                MsgAction.SPAM to ActionRes(R.string.vkim_msg_action_spam)
        )

        /**
         * Holds the string resource id shown as an action's row label; showMsgActions resolves it
         * with context.getString.
         */
        data class ActionRes(@StringRes val labelResId: Int)

    }

}
