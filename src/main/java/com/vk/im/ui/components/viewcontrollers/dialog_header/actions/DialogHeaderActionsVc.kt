/*
 * Drives the message-selection toolbar of a dialog header. It inflates a layout into the given
 * stub, shows menu items only for the actions passed to bind, and sets the toolbar title to the
 * selected message count. Each menu click is reported first. Reply, forward and copy then go
 * straight to the callback, while delete and spam first open a confirmation popup whose result
 * reaches the callback. bind stores the count and flags that those popups read later, so it must
 * run before a delete or spam click for them to see current values.
 */
package com.vk.im.ui.components.viewcontrollers.dialog_header.actions

import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import androidx.appcompat.widget.Toolbar
import com.vk.im.engine.models.messages.Msg
import com.vk.im.ui.R
import com.vk.im.ui.components.common.MsgAction
import com.vk.im.ui.components.common.NotifyId
import com.vk.im.ui.components.common.NotifyIdUtils
import com.vk.im.ui.components.viewcontrollers.popup.PopupVc
import com.vk.im.ui.reporters.MsgActionReporter
import com.vk.im.ui.themes.DialogThemeBinder

class DialogHeaderActionsVc(parent: ViewGroup,
                            stub: ViewStub?,
                            private val themeBinder: DialogThemeBinder) {

    companion object {
        /**
         * Single source for both menu visibility and click reporting; an action missing here never
         * becomes visible and is never reported.
         */
        private val actionMenuIds = mapOf(
                MsgAction.REPLY to R.id.action_reply,
                MsgAction.DELETE to R.id.action_delete,
                MsgAction.FORWARD to R.id.action_forward,
                MsgAction.COPY to R.id.action_copy,
                MsgAction.SPAM to R.id.action_spam
        )
    }

    private val context = parent.context
    private val view: View
    private val toolbar: Toolbar
    /**
     * Created on the first popup request, not at construction.
     */
    private val popupDialogsVc by lazy { PopupVc(context) }


    private var messageCount = 0
    private var msgActions: List<MsgAction> = emptyList()
    private var isDeleteForAllAllowed = false
    private var isSpamAllowed: Boolean = false

    private var callback: DialogHeaderActionsVcCallback? = null


    init {
        // The stub must be non-null; the !! throws otherwise, before any view exists.
        stub!!.setLayoutResource(R.layout.vkim_dialog_header_actions)
        view = stub.inflate()
        toolbar = view.findViewById(R.id.toolbar)
        toolbar.setNavigationOnClickListener { callback?.onClose() }
        toolbar.inflateMenu(R.menu.vkim_dialog_header_actions)
        toolbar.setOnMenuItemClickListener {
            // Clicks whose id has no entry in actionMenuIds are not reported but still reach the
            // when below.
            findKeyByValue(actionMenuIds, it.itemId)?.let {
                MsgActionReporter.report(it, false)
            }

            when (it.itemId) {
                R.id.action_reply -> callback?.onReply()
                R.id.action_forward -> callback?.onForward()
                R.id.action_copy -> callback?.onCopy()
                R.id.action_delete -> showDeleteMsgSubmitDialog()
                R.id.action_spam -> showMarkAsSpamMsgSubmitDialog()
            }
            // Returning true marks every click as handled, including ids the when does not match.
            true
        }

        // Starts from an empty state: all mapped items hidden and the title "0".
        bind()
    }


    fun bind(msgs: List<Msg> = emptyList(),
             actions: List<MsgAction> = emptyList(),
             isDeleteForAllAllowed: Boolean = false,
             isSpamAllowed: Boolean = false) {
        // Only the list size is kept; the messages themselves are not stored.
        this.messageCount = msgs.size
        this.msgActions = actions
        this.isDeleteForAllAllowed = isDeleteForAllAllowed
        this.isSpamAllowed = isSpamAllowed

        updateMenuVisibility(msgActions)
        setToolbarTitle(messageCount)
        applyTheme()
    }

    private fun updateMenuVisibility(actions: List<MsgAction>) {
        // Items found in the menu are shown only if their action is in the list; e.g. actions
        // [REPLY, COPY] leave reply and copy visible and hide delete, forward and spam.
        for ((action, id) in actionMenuIds) {
            val item = toolbar.menu.findItem(id)
            if (item != null) {
                item.isVisible = actions.contains(action)
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            }
        }
    }

    private fun setToolbarTitle(count: Int) {
        toolbar.title = count.toString()
    }

    private fun applyTheme() {
        themeBinder.bindTitleTextColor(toolbar, R.attr.header_text)
        themeBinder.bindTint(toolbar, R.attr.header_tint)
        themeBinder.bindNavigationIcon(toolbar, R.attr.im_ic_cancel, R.attr.header_tint)
    }

    private fun showDeleteMsgSubmitDialog() {
        // The count and flags come from the last bind call; the callback receives whatever value
        // the popup passes back.
        popupDialogsVc.msg.showDeleteSubmit(
                messageCount,
                isDeleteForAllAllowed,
                isSpamAllowed
        ) {
            callback?.onDelete(it)
        }
    }

    private fun showMarkAsSpamMsgSubmitDialog() {
        popupDialogsVc.msg.showMarkAsSpamSubmit(messageCount) {
            callback?.onMarkAsSpam()
        }
    }

    fun showDeleteMsgProgressDialog() {
        popupDialogsVc.msg.showDeleteProgress {
            callback?.onDeleteCancel()
        }
    }

    fun showMarkAsSpamMsgProgressDialog() {
        popupDialogsVc.msg.showMarkAsSpamProgress {
            callback?.onMarkAsSpamCancel()
        }
    }

    /**
     * Both this and resetDialogs dismiss only the message popups; hidePopup goes through the
     * PopupVc itself.
     */
    fun hideDialogs() {
        popupDialogsVc.msg.dismissAll()
    }

    fun showNotification(id: NotifyId) {
        NotifyIdUtils.show(id)
    }

    fun setCallback(callback: DialogHeaderActionsVcCallback?) {
        this.callback = callback
    }

    fun showError(e: Throwable) {
        NotifyIdUtils.showError(e)
    }

    fun getCallback(): DialogHeaderActionsVcCallback? {
        return callback
    }


    //region Popup stuff
    fun resetDialogs() {
        popupDialogsVc.msg.dismissAll()
    }

    fun hidePopup() {
        popupDialogsVc.hideAll()
    }
    //endregion

    fun getView(): View {
        return view
    }

    // First key mapped to the given value, or null if there is none
    private fun <K, V> findKeyByValue(map: Map<K, V>, value: V) =
            map.filter { value == it.value }.keys.firstOrNull()
}
