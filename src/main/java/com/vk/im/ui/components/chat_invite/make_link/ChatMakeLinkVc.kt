/*
 * Drives the screen that shows a chat or channel invite link, turning taps into listener callbacks
 * and switching between a loading indicator and the link text. The inflated view starts in its
 * layout's default state and is updated by the caller, which calls showProgress while loading and
 * showLink when a link is ready. Whether it is a channel is read from the listener at construction
 * and again on each showLink, so the hint and invalidate button follow the listener's current
 * answer. Dialogs go through one PopupVc.
 */
package com.vk.im.ui.components.chat_invite.make_link

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.annotation.UiThread

import com.vk.core.extensions.setOnClickAction
import com.vk.core.util.showToast
import com.vk.im.engine.models.chats.ChatInviteLink
import com.vk.im.ui.R
import com.vk.im.ui.components.common.NotifyId
import com.vk.im.ui.components.common.NotifyIdUtils
import com.vk.im.ui.components.viewcontrollers.popup.PopupVc

@UiThread
class ChatMakeLinkVc(inflater: LayoutInflater, container: ViewGroup, val listener: ChatMakeLinkListener) {

    interface ChatMakeLinkListener {
        fun isChannel(): Boolean
        fun onInvalidate()
        fun onCopy()
        fun onShare()
        fun onShareQr()
    }

    private val context = container.context

    /**
     * With attachToRoot false, the caller must add rootView to container itself.
     */
    val rootView: View = inflater.inflate(R.layout.vkim_chat_make_link, container, false)

    private val progressView = rootView.findViewById<View>(R.id.vkim_progress)
    private val linkText = rootView.findViewById<TextView>(R.id.vkim_chat_link)
    private val invalidateBtn = rootView.findViewById<View>(R.id.vkim_link_invalidate)
    private val copyBtn = rootView.findViewById<View>(R.id.vkim_copy)
    private val shareBtn = rootView.findViewById<View>(R.id.vkim_share)
    private val shareQrBtn = rootView.findViewById<View>(R.id.vkim_share_qr)
    private val linkHintView = rootView.findViewById<TextView>(R.id.vkim_link_hint)

    private val popupVc = PopupVc(context)

    fun hidePopup() {
        popupVc.dismissAll()
    }

    init {
        val isChannel = listener.isChannel()

        // Tapping the link text copies, the same as the copy button.
        linkText.setOnClickListener { listener.onCopy() }
        invalidateBtn.setOnClickAction { listener.onInvalidate() }
        copyBtn.setOnClickAction { listener.onCopy() }
        shareBtn.setOnClickAction { listener.onShare() }
        shareQrBtn.setOnClickAction { listener.onShareQr() }
        updateInviteState(isChannel)
    }

    /**
     * Channels hide the invalidate button and show the channel hint; chats show both the button
     * and the chat hint.
     */
    private fun updateInviteState(isChannel: Boolean) {
        if (isChannel) {
            invalidateBtn.visibility = View.GONE
            linkHintView.setText(R.string.vkim_channel_link_hint)
        } else {
            invalidateBtn.visibility = View.VISIBLE
            linkHintView.setText(R.string.vkim_chat_make_link_hint)
        }
    }

    fun showLink(link: ChatInviteLink) {
        linkText.visibility = View.VISIBLE
        // INVISIBLE keeps the progress view's space, so the layout does not shift between states.
        progressView.visibility = View.INVISIBLE
        linkText.text = link.link
        popupVc.chats.dismissLinkInvalidateDialog()
        updateInviteState(listener.isChannel())
    }

    fun showNotification(id: NotifyId) {
        NotifyIdUtils.show(id)
    }

    /**
     * After an error the link text stays hidden until the next showLink.
     */
    fun showError(e: Throwable) {
        showProgress()
        NotifyIdUtils.showError(e)
    }

    fun setPopupDismissAction(action: () -> Unit) {
        // The action is stored on popupVc.chats, so it also covers dialogs opened later.
        popupVc.chats.onLinkInvalidateDismiss = action
    }

    fun showCopiedToast() = showToast(context, R.string.vkim_chat_make_link)

    fun showProgress() {
        linkText.visibility = View.INVISIBLE
        progressView.visibility = View.VISIBLE
    }

}
