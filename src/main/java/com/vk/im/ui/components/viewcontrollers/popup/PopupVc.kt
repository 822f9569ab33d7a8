/*
 * Groups the popup delegates for each screen area behind lazy properties. All of them except
 * casperChatDialogs share one PopupScheduler, so their delayed popups run through the same
 * Handler. A delegate is created on first access. dismissAll reaches every delegate it names
 * through these properties.
 */
package com.vk.im.ui.components.viewcontrollers.popup

import android.content.Context
import androidx.annotation.UiThread

@UiThread
class PopupVc(context: Context) {

    /**
     * This is built together with PopupVc, and its no-argument Handler binds to the current
     * thread's Looper. PopupVc must therefore be constructed on a thread that has one.
     */
    private val scheduler = PopupScheduler()

    val common by lazy { DelegateCommon(context, scheduler) }
    val account by lazy { DelegateAccount(context, scheduler) }
    private val contacts by lazy { DelegateContacts(context, scheduler) }
    val dialogs by lazy { DelegateDialogs(context, scheduler) }
    val pinnedMsg by lazy { DelegatePinnedMsg(context, scheduler) }
    val conversationBar by lazy { DelegateConversationBar(context, scheduler) }
    val chats by lazy { DelegateChats(context, scheduler) }
    val msg by lazy { DelegateMsg(context, scheduler) }
    val spans by lazy { DelegateSpans(context, scheduler) }
    val share by lazy { DelegateShare(context, scheduler) }
    val attaches by lazy { DelegateAttaches(context, scheduler) }
    val msgRequests by lazy { DelegateMsgRequests(context, scheduler) }
    val searches by lazy { DelegateSearches(context, scheduler) }
    val debug by lazy { DelegateDebug(context, scheduler) }
    val casperChatDialogs by lazy { DelegateCasperChatDialogs(context) }

    /**
     * Some delegates expose dismiss and others dismissAll. Reading each lazy property here creates
     * any delegate not built yet, only to dismiss it.
     */
    fun dismissAll() {
        common.dismissAll()
        account.dismiss()
        dialogs.dismiss()
        pinnedMsg.dismissAll()
        conversationBar.dismissAll()
        chats.dismissAll()
        msg.dismissAll()
        spans.dismissAll()
        share.dismiss()
        attaches.dismissAll()
        msgRequests.dismissAll()
        searches.dismissAll()
        debug.dismiss()
    }

    /** Every popup closed, as [dismissAll]. */
    fun hideAll() = dismissAll()

    /** Every popup closed, as [dismissAll] (the message view's header). */
    fun dismiss() = dismissAll()
}
