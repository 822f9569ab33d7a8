/*
 * Builds one padded TextView per action, labelled through titleOf, and sends each row's click to
 * the current listener along with that row's action.
 */
package com.vk.im.ui.views.dialog_actions

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.vk.core.util.Screen
import com.vk.im.ui.R
import com.vk.im.ui.components.common.DialogAction

/** The list of a dialog's actions, one row each; a click on a row goes to the listener. */
class DialogActionsListView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private var listener: OnDialogActionClickListener? = null

    init {
        orientation = VERTICAL
    }

    fun setDialogActions(actions: List<DialogAction>) {
        // Earlier rows are dropped, so each call replaces the whole list.
        removeAllViews()
        for (action in actions) {
            addView(TextView(context).apply {
                text = context.getString(titleOf(action))
                textSize = 16f
                setPadding(Screen.dp(16), Screen.dp(12), Screen.dp(16), Screen.dp(12))
                // The listener is read at click time, so a listener set after the rows exist still
                // gets the clicks, and a null one ignores them.
                setOnClickListener { listener?.onDialogActionClick(action) }
            })
        }
    }

    fun setOnActionClickListener(listener: OnDialogActionClickListener?) {
        this.listener = listener
    }

    companion object {
        /** The label of [action]. */
        @JvmStatic
        fun titleOf(action: DialogAction): Int = when (action) {
            DialogAction.MARK_AS_READ -> R.string.vkim_dialog_action_mark_as_read
            DialogAction.NOTIFICATIONS_ON -> R.string.vkim_dialog_action_notifications_on
            DialogAction.NOTIFICATIONS_OFF -> R.string.vkim_dialog_action_notifications_off
            DialogAction.CLEAR_HISTORY -> R.string.vkim_dialog_action_clear_history
            DialogAction.ALLOW_MESSAGES -> R.string.vkim_dialog_action_allow_messages
            DialogAction.DENY_MESSAGES -> R.string.vkim_dialog_action_deny_messages
            DialogAction.AUDIO_BTN_VIDEO_CALL -> R.string.vkim_dialog_action_audio_call
            DialogAction.VIDEO_BTN_VIDEO_CALL -> R.string.vkim_dialog_action_video_call
        }
    }
}
