/*
 * Keeps one Model per component and reuses it when the view is recreated, so the preview is
 * requested only while none has arrived. Two requests may run: loadDisposable for the preview and
 * joinDisposable for joining, and both are ended in onDestroy. Results come back on the main
 * thread and reach the view only while vc is set.
 */
package com.vk.im.ui.components.chat_invite.accept

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import androidx.annotation.UiThread
import com.vk.im.engine.ImEngine
import com.vk.im.engine.commands.chats.ChatJoinByLinkCmd
import com.vk.im.engine.commands.chats.ChatPreviewGetCmd
import com.vk.im.engine.models.PeerType
import com.vk.im.engine.utils.ImDialogsUtils
import com.vk.im.ui.components.chat_invite.accept.vc.ChatInviteVC
import com.vk.im.ui.components.chat_invite.accept.vc.VcCallback
import com.vk.im.ui.q.Component
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/**
 * A chat's invite link opened ([ChatInviteVC]): the chat's preview from the server
 * ([ChatPreviewGetCmd]); "join" makes the user a member ([ChatJoinByLinkCmd]) and opens the chat,
 * or opens it at once when the user is in it already; a tap beside it closes it.
 */
@UiThread
class ChatInviteComponent(
    private val engine: ImEngine,
    private val context: Context,
    private val link: String,
    private val host: Host
) : Component() {

    /** What the invite asks of its screen: to open the chat, and to close. */
    interface Host {
        fun openChat(dialogId: Int)
        fun close()
    }

    private var vc: ChatInviteVC? = null
    private var model: Model? = null
    private var loadDisposable: Disposable? = null
    private var joinDisposable: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup, viewStub: ViewStub?, savedState: Bundle?): View {
        // Before a load finishes, the VC gets a placeholder model: an empty preview with
        // isAlreadyInChat false.
        val vc = ChatInviteVC(context, model ?: Model(link, com.vk.im.engine.models.chats.ChatPreview(), false))
        val view = vc.createView(inflater, parent)
        vc.setCallback(object : VcCallback {
            override fun onAccept() = accept()
            override fun onDismiss() = host.close()
        })
        this.vc = vc
        val model = model
        // A stored model means the view is being recreated, so it is shown without a new request.
        if (model != null) vc.updateModel(model) else {
            vc.showProgress()
            load()
        }
        vc.show()
        return view
    }

    override fun onDestroyView() {
        // Dropping the VC keeps late results off a detached view; the requests keep running until
        // onDestroy.
        vc = null
    }

    override fun onDestroy() {
        loadDisposable?.dispose()
        joinDisposable?.dispose()
    }

    private fun load() {
        loadDisposable?.dispose()
        loadDisposable = engine.submitSingle(this, ChatPreviewGetCmd(link))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                val model = Model(link, it.preview, it.isMember)
                // Stored so that accept() and a recreated view can use it.
                this.model = model
                vc?.updateModel(model)
            }, { vc?.showError(it) })
    }

    private fun accept() {
        // Taps before the preview has loaded do nothing.
        val model = model ?: return
        if (model.isAlreadyInChat) {
            // A member needs no join: the chat's peer id is turned into a dialog id and the chat
            // is opened at once.
            host.openChat(ImDialogsUtils.peerIdToDialogId(model.chatPreview.chatId, PeerType.CHAT))
            return
        }
        // A join already running swallows further taps. The field is cleared on both success and
        // error, so after an error the user can try again.
        if (joinDisposable != null) return
        vc?.showJoinProgress()
        joinDisposable = engine.submitSingle(this, ChatJoinByLinkCmd(link))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ dialogId ->
                joinDisposable = null
                host.openChat(dialogId)
            }, {
                joinDisposable = null
                vc?.showJoinError(it)
            })
    }
}
