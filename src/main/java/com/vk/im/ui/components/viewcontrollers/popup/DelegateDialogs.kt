/*
 * Shows and tracks the popups of a chat's settings screens, holding at most one open popup of each
 * kind in its fields. A show call closes the earlier popup of its kind before storing the new one,
 * and each popup's dismiss listener clears its own field. Progress popups go through the
 * PopupScheduler under one shared token, so they can appear after a delay and be withdrawn before
 * they show by hideProgress, dismiss or clearState. The companion gives static access to the
 * context and lets callers install their own progress popups.
 */
package com.vk.im.ui.components.viewcontrollers.popup

import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import androidx.annotation.UiThread
import com.vk.core.dialogs.alert.VkAlertDialog
import com.vk.im.engine.models.ProfilesSimpleInfo
import com.vk.im.engine.models.dialogs.Dialog as ImDialog
import com.vk.im.ui.R
import com.vk.im.ui.components.common.AvatarAction

/**
 * The popups of a dialog's screens (chat settings): confirmations, progress while an operation
 * runs, the avatar's and the notifications' choices. One popup of each kind at a time.
 */
@UiThread
class DelegateDialogs(private val context: Context, private val scheduler: PopupScheduler) {

    /**
     * The one progress popup that every show*Progress call and the argument-free show*Dialog calls
     * share.
     */
    private var progress: Dialog? = null
    /**
     * Set only through setChatProgress in the companion and closed only by dismiss.
     */
    private var chatProgress: Dialog? = null
    /**
     * The yes/cancel question or the leave confirmation, whichever opened last.
     */
    private var submit: Dialog? = null
    private var choice: Dialog? = null

    fun dismiss() {
        // The pending post is cancelled first, so a delayed progress cannot appear after
        // everything was closed.
        scheduler.cancel(PROGRESS_TOKEN)
        listOf(progress, chatProgress, submit, choice).forEach { it?.dismiss() }
        progress = null
        chatProgress = null
        submit = null
        choice = null
    }

    /** Forgets the popups without closing them (their screen is gone). */
    fun clearState() {
        // A delayed progress still waiting in the scheduler is dropped too, so it never opens over
        // a screen that is gone.
        scheduler.cancel(PROGRESS_TOKEN)
        progress = null
        submit = null
        choice = null
    }

    fun hideProgress() {
        scheduler.cancel(PROGRESS_TOKEN)
        progress?.dismiss()
        progress = null
    }

    /** A progress that the user may cancel when [cancelListener] is given; [withDelay] shows it a moment later. */
    fun showProgressDialog(cancelListener: (() -> Unit)?, withDelay: Boolean = false) {
        // At most one progress at a time: a second call while one shows is ignored. A call while a
        // delayed one is still pending cancels it and posts it again, which restarts the delay.
        if (progress?.isShowing == true) {
            return
        }
        scheduler.cancel(PROGRESS_TOKEN)
        // Posted under PROGRESS_TOKEN, the same token every cancel call here uses.
        scheduler.post({
            progress = ProgressDialog(context).apply {
                setMessage(context.getString(R.string.vkim_popup_progress))
                isIndeterminate = true
                // Back cancels only when there is a listener to tell, and a touch outside never
                // cancels.
                setCancelable(cancelListener != null)
                setCanceledOnTouchOutside(false)
                setOnCancelListener { cancelListener?.invoke() }
                // Qualified because inside apply a bare progress would name the ProgressDialog's
                // own progress value. Clearing the field keeps the showing checks from seeing a
                // closed popup.
                setOnDismissListener { this@DelegateDialogs.progress = null }
                show()
            }
        }, PROGRESS_TOKEN, withDelay)
    }

    /**
     * Always delayed, unlike the other progress calls.
     */
    fun showClearProgress(onCancel: (() -> Unit)?) = showProgressDialog(onCancel, true)

    fun showInviteProgress(onCancel: (() -> Unit)?, withDelay: Boolean) = showProgressDialog(onCancel, withDelay)

    fun showKickProgress(onCancel: (() -> Unit)?, withDelay: Boolean) = showProgressDialog(onCancel, withDelay)

    fun showLeaveProgress(dialog: ImDialog?, info: ProfilesSimpleInfo?, onCancel: (() -> Unit)?, withDelay: Boolean) =
        showProgressDialog(onCancel, withDelay)

    fun showReturnProgress(dialog: ImDialog?, info: ProfilesSimpleInfo?, onCancel: (() -> Unit)?, withDelay: Boolean) =
        showProgressDialog(onCancel, withDelay)

    /**
     * These four show the shared progress at once, and the user cannot cancel it.
     */
    fun showChangeTitleDialog() = showProgressDialog(null)

    fun showAddMemberDialog() = showProgressDialog(null)

    fun showCasperChatDialog() = showProgressDialog(null)

    fun showDndDialog() = showProgressDialog(null)

    /** Asks whether to remove the member from the chat. */
    fun showKickSubmit(onSubmit: () -> Unit) {
        showSubmit(context.getString(R.string.vkim_popup_kick_submit), onSubmit)
    }

    /**
     * True for any progress shown through this class, since all of them share the one field.
     */
    fun isChangeAvatarProgressShown(): Boolean = progress?.isShowing == true

    /** The progress of a change of the chat's photo; [withDelay]: a moment later. */
    fun showChangeAvatarProgress(action: AvatarAction?, onCancel: (() -> Unit)?, withDelay: Boolean) =
        showProgressDialog(onCancel, withDelay)

    /**
     * Closes the question and the progress alike, whichever of the two is open.
     */
    fun hideKickDialog() {
        submit?.dismiss()
        submit = null
        hideProgress()
    }

    fun showAvatarActions(actions: List<AvatarAction>, onSelect: ((AvatarAction) -> Unit)?) {
        // The labels keep the order of actions, so the index the list returns maps straight back
        // to its action.
        val labels = actions.map {
            context.getString(
                when (it) {
                    AvatarAction.CHANGE_BY_GALLERY -> R.string.vkim_popup_avatar_gallery
                    AvatarAction.CHANGE_BY_CAMERA -> R.string.vkim_popup_avatar_camera
                    AvatarAction.REMOVE -> R.string.vkim_popup_avatar_remove
                }
            )
        }
        showChoice(labels) { onSelect?.invoke(actions[it]) }
    }

    fun showAvatarRemoveSubmit(onSubmit: () -> Unit) {
        showSubmit(context.getString(R.string.vkim_popup_avatar_remove_submit), onSubmit)
    }

    fun showClearSubmit(onSubmit: () -> Unit) {
        showSubmit(context.getString(R.string.vkim_popup_clear_submit), onSubmit)
    }

    fun showLeaveSubmit(dialog: ImDialog?, info: ProfilesSimpleInfo?, isChannel: Boolean, onSubmit: (() -> Unit)?) {
        // The title is left blank when either the dialog or its profiles are missing.
        val title = if (dialog != null && info != null) DelegateDialogsNameFormatterProvider().formatDialog(dialog, info) else ""
        showSubmit(context.getString(R.string.vkim_popup_leave_submit, title), { onSubmit?.invoke() })
    }

    fun showLeaveConfirm() {
        // Replaces any open question; OK only closes the popup.
        submit?.dismiss()
        submit = VkAlertDialog.Builder(context)
            .setMessage(R.string.vkim_popup_leave_confirm)
            .setPositiveButton(android.R.string.ok, null)
            .setOnDismissListener { submit = null }
            .show()
    }

    /** Asks how long notifications stay off; the chosen period (seconds, -1 forever) goes to [onSelect]. */
    fun showDndPeriodSelection(onSelect: ((Long) -> Unit)?, onCancel: (() -> Unit)?) {
        val periods = listOf(
            DndPeriod(R.string.vkim_popup_dnd_hour, 3600),
            DndPeriod(R.string.vkim_popup_dnd_day, 86400),
            DndPeriod(R.string.vkim_popup_dnd_forever, -1)
        )
        choice?.dismiss()
        choice = VkAlertDialog.Builder(context)
            .setTitle(R.string.vkim_popup_dnd_title)
            .setItems(periods.map { context.getString(it.titleRes) }.toTypedArray()) { _, which -> onSelect?.invoke(periods[which].period.toLong()) }
            .setOnCancelListener { onCancel?.invoke() }
            .setOnDismissListener { choice = null }
            .show()
    }

    private fun showChoice(labels: List<String>, onSelect: (Int) -> Unit) {
        // Closing the earlier list first keeps a single list on screen.
        choice?.dismiss()
        choice = VkAlertDialog.Builder(context)
            .setItems(labels.toTypedArray()) { _, which -> onSelect(which) }
            .setOnDismissListener { choice = null }
            .show()
    }

    private fun showSubmit(message: String, onSubmit: () -> Unit) {
        // Closing the earlier question first keeps a single question on screen, so an old yes
        // button cannot fire as well.
        submit?.dismiss()
        submit = VkAlertDialog.Builder(context)
            .setMessage(message)
            .setPositiveButton(R.string.vkim_popup_yes) { _, _ -> onSubmit() }
            .setNegativeButton(R.string.vkim_popup_cancel, null)
            .setOnDismissListener { submit = null }
            .show()
    }

    companion object {
        /**
         * A unique object whose identity alone links the scheduled progress to its cancel calls.
         */
        private val PROGRESS_TOKEN = Any()

        /** A period to keep notifications off. */
        class DndPeriod(val titleRes: Int, val period: Int)

        @JvmStatic
        fun contextOf(dialogs: DelegateDialogs): Context = dialogs.context

        @JvmStatic
        fun setProgress(dialogs: DelegateDialogs, dialog: Dialog?) {
            dialogs.progress = dialog
        }

        @JvmStatic
        fun setChatProgress(dialogs: DelegateDialogs, dialog: Dialog?) {
            dialogs.chatProgress = dialog
        }
    }
}
