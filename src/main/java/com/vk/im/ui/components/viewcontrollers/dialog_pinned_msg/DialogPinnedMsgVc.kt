/*
 * Drives the pinned-message bar shown above a dialog, built from one inflated layout holding four
 * states: content, hidden, loading and error. Every show or bind method first hides all four
 * containers and then reveals exactly one. bind turns a PinnedMsg into a sender name, a time and a
 * one-line body preview, and draws a progress line for chat money requests. Taps go to an optional
 * callback, and the caller drives the detach flow through confirmation and progress popups that
 * report back through that same callback.
 */
package com.vk.im.ui.components.viewcontrollers.dialog_pinned_msg

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.UiThread
import androidx.core.view.isVisible
import com.vk.core.extensions.onClick
import com.vk.im.engine.models.ProfilesSimpleInfo
import com.vk.im.engine.models.content.MoneyRequest
import com.vk.im.engine.models.content.MoneyRequestChat
import com.vk.im.engine.models.messages.NestedMsg
import com.vk.im.engine.models.messages.PinnedMsg
import com.vk.im.ui.R
import com.vk.im.ui.components.common.NotifyIdUtils
import com.vk.im.ui.components.dialogs_list.formatters.MentionsFormatter
import com.vk.im.ui.components.viewcontrollers.popup.PopupVc
import com.vk.im.ui.formatters.DisplayNameFormatter
import com.vk.im.ui.components.dialogs_list.formatters.EmojiFormatter
import com.vk.im.ui.formatters.MoneyRequestFormatter
import com.vk.im.ui.formatters.MsgAttachFormatter
import com.vk.im.ui.formatters.MsgNestedFormatter
import com.vk.im.ui.formatters.PinnedMsgTimeFormatter
import com.vk.im.ui.views.ProgressLineView

/**
 * The views are touched directly with no thread switching, so every method must be called on the
 * main thread.
 */
@UiThread
class DialogPinnedMsgVc(inflater: LayoutInflater, container: ViewGroup) {

    /**
     * The layout is inflated with attachToRoot set to false, so the caller has to add rootView to
     * the container itself.
     */
    val rootView: View = inflater.inflate(R.layout.vkim_dialog_pinned_msg, container, false)

    private val context = container.context

    private val contentContainer = rootView.findViewById<View>(R.id.content_container)
    private val contentSender = rootView.findViewById<TextView>(R.id.content_sender)
    private val contentTime = rootView.findViewById<TextView>(R.id.content_time)
    private val contentBody = rootView.findViewById<TextView>(R.id.content_body)
    private val contentProgress = rootView.findViewById<ProgressLineView>(R.id.content_progress)
    private val contentHide = rootView.findViewById<View>(R.id.content_hide)

    private val hiddenContainer = rootView.findViewById<View>(R.id.hidden_container)
    private val hiddenDetach = rootView.findViewById<TextView>(R.id.hidden_detach)

    private val progressContainer = rootView.findViewById<View>(R.id.loading_container)
    private val errorContainer = rootView.findViewById<View>(R.id.error_container)
    private val errorInfo = rootView.findViewById<TextView>(R.id.error_info)
    private val errorRetry = rootView.findViewById<TextView>(R.id.error_retry)

    private val displayNameFormatter = DisplayNameFormatter()
    private val pinnedMsgTimeFormatter = PinnedMsgTimeFormatter(context)
    /**
     * Both formatters are lazy, so they are only created once a body preview actually needs an
     * attachment or reply/forward text.
     */
    private val msgAttachFormatter by lazy { MsgAttachFormatter(context) }
    private val msgNestedFormatter by lazy { MsgNestedFormatter(context) }
    private val emojiFormatter = EmojiFormatter

    /**
     * The popup controller is created on the first detach dialog or hidePopup call.
     */
    private val popupDialogsVc by lazy { PopupVc(context) }

    /**
     * While this is null, every tap and popup answer is silently dropped.
     */
    var callback: DialogPinnedMsgVcCallback? = null

    init {
        // Keep clicks and long clicks from reaching the views underneath
        rootView.setOnClickListener(DoNothingClickListener)
        rootView.setOnLongClickListener(ConsumeLongClickListener)

        contentContainer.onClick {
            callback?.onPinnedMsgClick()
        }
        contentHide.onClick {
            callback?.onPinnedMsgHideClick()
        }
        hiddenDetach.onClick {
            // The detach link in the hidden state reports false, while accepting the confirmation
            // popup reports true.
            callback?.onPinnedMsgDetach(false)
        }
        errorRetry.onClick {
            callback?.onRetryClick()
        }
    }

    /**
     * Replaces whatever state is showing with the error panel; reportError below only raises a
     * notification and leaves the layout alone.
     */
    fun showError(e: Throwable) {
        hideAll()
        errorContainer.isVisible = true
        errorInfo.text = NotifyIdUtils.getErrorMessage(e)
    }

    fun reportError(e: Throwable) {
        NotifyIdUtils.showError(e)
    }

    /**
     * hideAll does not touch contentProgress, which sits inside the content container, so this
     * method must set it on every bind; otherwise a progress line from a previous message would
     * stay visible.
     */
    fun bind(msg: PinnedMsg, profilesSimpleInfo: ProfilesSimpleInfo) {
        hideAll()
        contentContainer.isVisible = true
        contentSender.text = formatSender(msg, profilesSimpleInfo)
        contentTime.text = formatTime(msg)
        contentBody.text = formatBody(msg)
        if (msg.hasMoneyTransfer()) {
            showMoneyRequest(msg.moneyRequest)
        } else {
            hideProgress()
        }
    }

    /**
     * The detach link is shown only when canForceDelete is true; otherwise the hidden panel offers
     * no action.
     */
    fun showHidden(canForceDelete: Boolean) {
        hideAll()
        hiddenContainer.isVisible = true
        hiddenDetach.isVisible = canForceDelete
    }

    fun showProgress() {
        hideAll()
        progressContainer.isVisible = true
    }

    fun showDetachSubmitDialog() {
        // Accepting the popup reports onPinnedMsgDetach(true), and cancelling it reports
        // onPinnedMsgDetachCancel.
        popupDialogsVc.pinnedMsg.showDetachSubmit({ callback?.onPinnedMsgDetach(true) }, { callback?.onPinnedMsgDetachCancel() })
    }

    fun showDetachProgressDialog() {
        popupDialogsVc.pinnedMsg.showDetachProgress({ callback?.onPinnedMsgDetachCancel() }, true)
    }

    fun dismissDetachDialog() {
        popupDialogsVc.pinnedMsg.dismissDetachSubmit()
    }

    fun dismissDetachProgress() {
        popupDialogsVc.pinnedMsg.dismissDetachProgress()
    }

    fun hidePopup() {
        popupDialogsVc.dismissAll()
    }

    /**
     * hideAll is the public entry point; hideContainers clears the four state panels but not the
     * money progress line.
     */
    fun hideAll() {
        hideContainers()
    }

    private fun hideProgress() {
        contentProgress.isVisible = false
    }

    private fun hideContainers() {
        contentContainer.isVisible = false
        hiddenContainer.isVisible = false
        progressContainer.isVisible = false
        errorContainer.isVisible = false
    }

    private fun showMoneyRequest(moneyRequest: MoneyRequest?) {
        // Only chat money requests with a non-zero total get a bar, which keeps the bar from
        // getting an empty 0..0 range; any other request type hides it.
        if (moneyRequest is MoneyRequestChat && !moneyRequest.isTotalZero) {
            showMoneyProgress(moneyRequest)
        } else {
            hideProgress()
        }
    }

    /**
     * Worked example: a total of 1000 with 250 transferred fills a quarter of the line.
     */
    private fun showMoneyProgress(moneyRequest: MoneyRequestChat) {
        contentProgress.isVisible = true
        contentProgress.setMin(0)
        contentProgress.setMax(moneyRequest.totalAmount.value)
        contentProgress.setProgress(moneyRequest.transferredAmount.value)
    }

    private fun formatBody(msg: PinnedMsg): CharSequence {
        // The first matching branch wins. A money request beats everything else, and a poll beats
        // its own text. Attachments show only when the body is blank. Reply and forward text shows
        // only when there is no body and no attachments.
        return when {
            isMoneyRequest(msg) -> formatMoneyRequest(msg)
            msg.hasPoll() -> formatPoll(msg)
            !msg.body.isBlank() -> formatText(msg)
            msg.hasAttaches() -> formatAttach(msg)
            msg.hasReply() -> formatReply(msg)
            msg.hasFwd() -> formatForward(msg)
            else -> formatEmpty()
        }
    }

    private fun formatMentions(body: CharSequence): CharSequence {
        // Emoji formatting runs first, and mention spans are then applied to its output.
        return MentionsFormatter.applyMentionSpans(emojiFormatter.format(body, emptyList()))
    }

    private fun formatAttach(msg: PinnedMsg): CharSequence =
        msgAttachFormatter.formatAttaches(msg.attachList)

    private fun formatMoneyRequest(msg: PinnedMsg): CharSequence {
        val request = MoneyRequestFormatter.formatRequest(context, msg.moneyRequest)
        // With body "rent" the preview reads "<request> · rent"; with a blank body it is just the
        // request text.
        return formatMentions(if (msg.body.isBlank()) request else "$request · ${msg.body}")
    }

    private fun formatPoll(msg: PinnedMsg): CharSequence {
        val singlePoll = context.getString(R.string.vkim_msg_poll_single)
        val question = msg.poll.question
        // A blank question leaves only the poll label; otherwise it reads "<label> · <question>".
        val result = if (question.isBlank()) singlePoll else "$singlePoll · $question"
        return formatMentions(result)
    }

    private fun formatReply(msg: PinnedMsg): CharSequence =
        msgNestedFormatter.typeTextOf(msg, NestedMsg.Type.REPLY)

    private fun formatForward(msg: PinnedMsg): CharSequence =
        msgNestedFormatter.typeTextOf(msg, NestedMsg.Type.FWD)

    private fun formatText(msg: PinnedMsg): CharSequence =
        formatMentions(msg.body)

    private fun formatEmpty(): CharSequence =
        context.getString(R.string.vkim_msg_empty)

    private fun formatSender(
        msg: PinnedMsg,
        profilesSimpleInfo: ProfilesSimpleInfo
    ): String =
        displayNameFormatter.formatMember(msg.from, profilesSimpleInfo)

    private fun formatTime(msg: PinnedMsg): String =
        pinnedMsgTimeFormatter.format(msg.time)

    /**
     * True only when the message carries a money transfer whose request is a MoneyRequestChat;
     * other money request types fall through to the poll and text branches of formatBody.
     */
    private fun isMoneyRequest(msg: PinnedMsg): Boolean {
        return if (msg.hasMoneyTransfer()) {
            msg.moneyRequest is MoneyRequestChat
        } else {
            false
        }
    }

    /**
     * A single shared instance whose only job is to hold the root click, so taps never reach the
     * views underneath.
     */
    private object DoNothingClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            // Intentionally empty: only swallows the click
        }
    }

    private object ConsumeLongClickListener : View.OnLongClickListener {
        /**
         * Returning true marks the long press as handled, so it goes no further.
         */
        override fun onLongClick(v: View?): Boolean {
            return true
        }
    }

}
