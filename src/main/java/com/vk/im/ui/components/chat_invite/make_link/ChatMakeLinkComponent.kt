/*
 * Caches the loaded ChatInviteLink in the component, so a recreated view shows it without a new
 * request. A non-null loadDisposable marks a request in flight. The view reports taps through the
 * inner Listener. Copy, share and the channel check read the cached link and have nothing to act
 * on until it exists. A reset passes through a confirmation popup and then reloads with reset set,
 * which replaces the cached link.
 */
package com.vk.im.ui.components.chat_invite.make_link

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import androidx.annotation.UiThread
import com.vk.im.engine.ImEngine
import com.vk.im.engine.commands.chats.ChatInviteLinkGetCmd
import com.vk.im.engine.models.chats.ChatInviteLink
import com.vk.im.ui.components.viewcontrollers.popup.PopupVc
import com.vk.im.ui.q.Component
import com.vk.im.ui.utils.ClipboardUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/**
 * The invite link of the chat [dialogId] ([ChatMakeLinkVc]): loaded from the server
 * ([ChatInviteLinkGetCmd]), copied, shared as text; the owner or an admin may replace it with a
 * new one (asked first), after which the old one lets no one in.
 */
@UiThread
class ChatMakeLinkComponent(
    private val engine: ImEngine,
    private val context: Context,
    private val dialogId: Int
) : Component() {

    private var vc: ChatMakeLinkVc? = null
    private var link: ChatInviteLink? = null
    private var loadDisposable: Disposable? = null
    /**
     * Created on first use; onDestroyView dismisses whatever popups it shows.
     */
    private val popupVc by lazy { PopupVc(context) }

    /** The link shown now; null until it is loaded. */
    val currentLink: String? get() = link?.link

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup, viewStub: ViewStub?, savedState: Bundle?): View {
        val vc = ChatMakeLinkVc(inflater, parent, Listener())
        this.vc = vc
        val link = link
        if (link != null) vc.showLink(link) else {
            vc.showProgress()
            // A request starts only when none is in flight, so recreating the view during a load
            // does not restart it.
            if (loadDisposable == null) load(reset = false)
        }
        return vc.rootView
    }

    override fun onDestroyView() {
        // Popups are closed before the view goes, so none outlive it.
        vc?.hidePopup()
        vc = null
        popupVc.dismissAll()
    }

    override fun onDestroy() {
        loadDisposable?.dispose()
        loadDisposable = null
    }

    private fun load(reset: Boolean) {
        // A new load, such as a reset made during the first load, cancels the earlier one, so only
        // the latest result is shown.
        loadDisposable?.dispose()
        vc?.showProgress()
        loadDisposable = engine.submitSingle(this, ChatInviteLinkGetCmd(dialogId, reset, true))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(FunctionConsumer { loaded: ChatInviteLink ->
                loadDisposable = null
                // loadDisposable is cleared on both paths, so onCreateView can start a fresh load
                // after an error.
                link = loaded
                vc?.showLink(loaded)
            }, FunctionConsumer { error: Throwable ->
                loadDisposable = null
                vc?.showError(error)
            })
    }

    private inner class Listener : ChatMakeLinkVc.ChatMakeLinkListener {
        /**
         * False until a link with its dialog has loaded.
         */
        override fun isChannel(): Boolean = link?.dialog?.isChannel() == true

        override fun onInvalidate() {
            // The reload with reset runs only after the user confirms in the popup.
            popupVc.chats.showLinkInvalidateSubmit { load(reset = true) }
        }

        override fun onCopy() {
            val text = link?.link ?: return
            ClipboardUtils.copyText(context, text)
            vc?.showCopiedToast()
        }

        override fun onShare() {
            val text = link?.link ?: return
            val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
            // NEW_TASK lets the chooser start from a context that is not an Activity.
            context.startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }

        /** The app has no QR screen: the link goes out as text, as [onShare]. */
        override fun onShareQr() = onShare()
    }
}
