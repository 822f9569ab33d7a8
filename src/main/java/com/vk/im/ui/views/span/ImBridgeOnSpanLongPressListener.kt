/*
 * Turns a long press on a link-like span into an action. A mention opens the member's profile at
 * once. A URL, email, hashtag, phone or number span instead opens a popup menu whose choices go
 * through ImBridge (open link, write mail, search in the dialog, dial) or copy the text and show a
 * toast. One PopupVc is created on demand and held in popupVc. Every menu's onDismiss calls
 * release, which dismisses the popup and clears the field, so the next long press builds a new
 * one.
 */
package com.vk.im.ui.views.span

import android.app.Activity
import android.content.Context
import android.text.style.ClickableSpan
import android.view.View
import androidx.annotation.UiThread
import com.vk.core.util.ToastUtils
import com.vk.im.engine.models.dialogs.DialogExt
import com.vk.im.ui.R
import com.vk.im.ui.bridges.ImBridge
import com.vk.im.ui.components.viewcontrollers.popup.PopupVc
import com.vk.im.ui.formatters.linkparser.spans.EmailSpan
import com.vk.im.ui.formatters.linkparser.spans.HashtagSpan
import com.vk.im.ui.formatters.linkparser.spans.MentionSpan
import com.vk.im.ui.formatters.linkparser.spans.NumbersSpan
import com.vk.im.ui.formatters.linkparser.spans.PhoneSpan
import com.vk.im.ui.formatters.linkparser.spans.UrlSpan
import com.vk.im.ui.utils.ClipboardUtils

/**
 * Long press listener that uses Bridge to perform corresponding actions
 */
@UiThread
class ImBridgeOnSpanLongPressListener(
        private val dialog: DialogExt?,
        private val imBridge: ImBridge,
        private val activity: Activity
) : OnSpanLongPressListener {

    /**
     * Set by obtainPopupVc and cleared by release; null means no popup is held.
     */
    private var popupVc: PopupVc? = null

    /**
     * Span types not listed here do nothing, and so does a listed span whose url, email, hashtag,
     * phone or numbers value is null. Only a mention skips the popup.
     */
    override fun onSpanLongPress(view: View, span: ClickableSpan) {
        when (span) {
            is MentionSpan -> imBridge.usersBridge().openProfile(activity, span.member.peerId)
            is UrlSpan -> span.url?.let { openUrlActions(activity, it) }
            is EmailSpan -> span.email?.let { openEmailActions(activity, it) }
            is HashtagSpan -> span.hashtag?.let { openHashtagActions(activity, it) }
            is PhoneSpan -> span.phone?.let { openPhoneActions(activity, it) }
            is NumbersSpan -> span.numbers?.let { openNumbersActions(activity, it) }
        }
    }

    /**
     * Public as well as used by every menu's onDismiss; with popupVc already null it only leaves
     * the field null.
     */
    fun release() {
        popupVc?.dismissAll()
        popupVc = null
    }

    private fun obtainPopupVc(context: Context): PopupVc {
        // Reuses the held PopupVc, so a different context passed on later calls is ignored until
        // release clears it; every caller here passes the activity.
        return popupVc ?: PopupVc(context).also { popupVc = it }
    }

    private fun openUrlActions(context: Context, url: String) {
        // The menu hands the chosen callback the url string; onDismiss releases the popup so it is
        // not kept after the menu closes.
        obtainPopupVc(context).spans.showUrlActions(
                url = url,
                onOpen = { openUrl(context, it) },
                onCopy = { copyToClipboard(context, it) },
                onDismiss = { release() }
        )
    }

    private fun openUrl(context: Context, url: String) {
        imBridge.links().openLink(context, url)
    }

    private fun openEmailActions(context: Context, email: String) {
        obtainPopupVc(context).spans.showEmailActions(
                email = email,
                onWrite = { openEmail(context, it) },
                onCopy = { copyToClipboard(context, it) },
                onDismiss = { release() }
        )
    }

    private fun openEmail(context: Context, email: String) {
        imBridge.links().openMail(context, email)
    }

    private fun openHashtagActions(context: Context, hashtag: String) {
        obtainPopupVc(context).spans.showHashtagActions(
                hashtag = hashtag,
                onOpen = { searchHashtag(context, it) },
                onCopy = { copyToClipboard(context, it) },
                onDismiss = { release() }
        )
    }

    private fun searchHashtag(context: Context, hashtag: String) {
        // The search in the current dialog; nothing when the listener was built without one.
        dialog?.let { imBridge.messagesBridge().openMsgSearch(context, it, hashtag) }
    }

    private fun openPhoneActions(context: Context, phone: String) {
        obtainPopupVc(context).spans.showPhoneActions(
                phone = phone,
                onCall = { dialPhone(context, it) },
                onCopy = { copyToClipboard(context, it) },
                onDismiss = { release() }
        )
    }

    private fun dialPhone(context: Context, phone: String) {
        imBridge.links().dial(context, phone)
    }

    private fun openNumbersActions(context: Context, numbers: String) {
        obtainPopupVc(context).spans.showNumbersActions(
                numbers = numbers,
                onCopy = { copyToClipboard(context, it) },
                onDismiss = { release() }
        )
    }

    /**
     * Copies first, then shows a fixed confirmation toast; every menu's copy choice ends here.
     */
    fun copyToClipboard(context: Context, text: String) {
        ClipboardUtils.copyText(context, text)
        ToastUtils.showToast(R.string.vkim_copy_to_clipboard_done)
    }
}
