/*
 * Shows a message-request panel for a chat dialog and sends the user's accept or reject choice to
 * the engine. bind stores the dialog and merges its profiles, then creates the view controller
 * once, only for a pending request; on later binds it hides the panel when the status is no longer
 * PENDING. After the panel appears, loadProfiles fetches missing profiles and redraws it. View
 * callbacks lead to accept, reject, profile opening or closing the host. Each subscription is tied
 * to the component by addTo, and bind must run before any callback because dialog and vc are
 * lateinit.
 */
package com.vk.im.ui.components.chat_mr

import android.view.ViewGroup
import com.vk.im.engine.ImEngine
import com.vk.im.engine.commands.etc.ProfilesGetCmd
import com.vk.im.engine.commands.etc.ProfilesInfoGetArgs
import com.vk.im.engine.commands.requests.MsgRequestStatusChangeCmd
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.MsgRequestStatus
import com.vk.im.engine.models.ProfilesInfo
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.dialogs.DialogExt
import com.vk.im.ui.R
import com.vk.im.ui.components.common.NotifyIdUtils
import com.vk.im.ui.bridges.ImBridge
import com.vk.im.ui.q.Component
import com.vk.im.ui.extensions.addTo
import io.reactivex.android.schedulers.AndroidSchedulers

class ChatMessageRequestComponent(
    private val engine: ImEngine,
    private val bridge: ImBridge,
    private val host: Host)
    : Component()
{

    interface Host {
        fun close()
    }

    private lateinit var dialog: Dialog
    private val vcCallbacks = VcCallbacks()
    private val profiles = ProfilesInfo()
    /**
     * Resolved from the engine on first access and then reused for every show call.
     */
    private val current by lazy { engine.getCurrentMember() }

    private lateinit var vc: ChatMessageRequestVc


    fun bind(container: ViewGroup, dext: DialogExt) {
        dialog = dext.dialog
        profiles.updateFrom(dext.profilesInfo)

        // Profiles were already merged above, so a dialog that is not a message request still
        // updates the shared cache.
        if (!dialog.isMsgRequest()) return  // not a mr

        // A first bind with a non-pending status creates no controller, so a later bind with a
        // pending status can still attach it.
        if (!::vc.isInitialized) {
            if (dialog.msgRequestStatus == MsgRequestStatus.PENDING) {
                attachVc(container).also {
                    it.show(dialog, current, dialog.msgRequestInviter, profiles)
                    loadProfiles(dialog)
                }
            }
        } else {
            if (dialog.msgRequestStatus != MsgRequestStatus.PENDING) {
                vc.hide()
            }
        }
    }


    private fun loadProfiles(dialog: Dialog) {
        val args = ProfilesInfoGetArgs.Builder()
        args.setSource(Source.ACTUAL)
        args.setAwaitNetwork(true)

        val inviterId = dialog.msgRequestInviter
        // Only ids the cache reports as pending are added, so members already known are not
        // fetched again.
        if (profiles.isPending(inviterId)) {
            args.setMember(inviterId)
        }

        dialog.chatSettings?.membersActive?.forEach { memberId ->
            if (profiles.isPending(memberId)) {
                args.setMember(memberId)
            }
        }

        engine.submitSingle(Tag, ProfilesGetCmd(args.build()))
           .observeOn(AndroidSchedulers.mainThread())
           .subscribe({
               profiles.updateFrom(it)
               // Redraws with the dialog and inviter captured when the load started, not with a
               // dialog from a later bind.
               vc.show(dialog, current, inviterId, profiles)
           }, NotifyIdUtils::show)
           .addTo(this)
    }


    private fun acceptRequest() {
        engine.submitSingle(Tag, MsgRequestStatusChangeCmd(dialog.id, MsgRequestStatus.ACCEPTED))
               .observeOn(AndroidSchedulers.mainThread())
               .subscribe({
                   vc.hide()
               }, { NotifyIdUtils.show(it) })
               .addTo(this)
    }


    private fun rejectRequest(force: Boolean) {
        engine.submitSingle(Tag, MsgRequestStatusChangeCmd(dialog.id, MsgRequestStatus.REJECTED))
               .observeOn(AndroidSchedulers.mainThread())
               .subscribe({ onRejectResult(it) }, { NotifyIdUtils.show(it) })
               .addTo(this)
    }

    private fun onRejectResult(deletedDialogsCount: Int) {
        // A reject result of 0 opens the messages screen. Any other count, such as 1, closes the
        // host instead.
        if (deletedDialogsCount == 0)  {
            val ib = bridge.messagesBridge()
            ib.openMessages(vc.context)
            return
        }

        host.close()
    }


    private fun openProfile(p: Member) {
        val ub = bridge.usersBridge()
        ub.openProfile(vc.context, p.peerId)
    }


    private fun attachVc(container: ViewGroup):
            ChatMessageRequestVc
    {
        // The controller is built on the stub view inside the given container.
        vc = ChatMessageRequestVc(vcCallbacks, container, R.id.dialogs_chat_message_request_stub)
        return vc
    }


    /**
     * callbacks
     */
    inner class VcCallbacks : ChatMessageRequestVc.ActionListener {

        override fun onClose() {
            host.close()
        }

        override fun onCasperToggle(checked: Boolean) {
            rejectRequest(checked)
        }

        override fun onInviterClick(p: Member) {
            openProfile(p)
        }

        override fun onAccept() {
            acceptRequest()
        }

    }


    companion object {
        /**
         * Passed with every command submitted to the engine.
         */
        private const val Tag = "ChatMessageRequestComponent"
    }

}
