/*
 * Keeps a State built from the dialog, reads the dialog again through the engine and renders the
 * result into the view controller once a view exists. Engine events arrive on the main thread
 * through EventConsumerImpl and reach the onImEngineInvalidate, onCacheInvalidate, onDialogUpdate
 * and onProfilesUpdate methods, while the bar's actions arrive through VcCallbackImpl. Every path
 * ends in updateVc, which tells the host whether the bar is visible and picks one of the view's
 * modes. onCreate starts the event subscription and the first load, and onDestroy disposes all
 * three subscriptions.
 */
package com.vk.im.ui.components.dialog_pinned_msg

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import androidx.annotation.UiThread
import com.vk.im.engine.ImEngine
import com.vk.im.engine.commands.dialogs.DialogPinnedMsgChangeCmd
import com.vk.im.engine.commands.dialogs.DialogsGetByIdArgs
import com.vk.im.engine.commands.dialogs.DialogsGetByIdExtCmd
import com.vk.im.engine.models.EntityIntMap
import com.vk.im.engine.models.ProfilesInfo
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.dialogs.DialogExt
import com.vk.im.engine.models.messages.PinnedMsg
import com.vk.im.ui.components.viewcontrollers.dialog_pinned_msg.DialogPinnedMsgVc
import com.vk.im.ui.q.Component
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/**
 * The chat's pinned message bar: the dialog's pinned message (sender, time, body) over the list
 * ([DialogPinnedMsgVc]); a tap opens it in the chat, the bar's close asks to unpin it
 * ([DialogPinnedMsgChangeCmd]). It follows the dialog through the engine's events
 * ([EventConsumerImpl]) and shows nothing while the dialog has no pinned message.
 */
@UiThread
class DialogPinnedMsgComponent(
    private val engine: ImEngine,
    dialogExt: DialogExt
) : Component() {

    /** What the bar asks of its host. */
    interface Callback {
        /** Open the pinned message in the chat. */
        fun onPinnedMsgOpen(msg: PinnedMsg)

        /** The bar shows (a message is pinned) or goes. */
        fun onVisibilityChanged(visible: Boolean)
    }

    /**
     * Shared by every method; setDialog and each successful load replace its dialog, so the pinned
     * message always comes from the latest dialog read.
     */
    val state = State(dialogExt)
    var callback: Callback? = null
    /**
     * Null before onCreateView and after onDestroyView; every use goes through ?. or an early
     * return, so loads and events that finish with no view only update the state and the host
     * callback.
     */
    private var vc: DialogPinnedMsgVc? = null
    private var eventsDisposable: Disposable? = null
    /**
     * Only one load runs at a time, because load disposes the previous one before starting.
     */
    private var loadDisposable: Disposable? = null
    private var detachDisposable: Disposable? = null

    fun setDialog(dialogExt: DialogExt) {
        state.setDialogExt(dialogExt)
        // Renders at once from the given dialog without asking the engine.
        updateVc()
    }

    /**
     * Follows the same rule that updateVc reports through onVisibilityChanged.
     */
    val isVisible: Boolean get() = state.pinnedMsg != null

    override fun onCreate(savedState: Bundle?) {
        // Subscribed before the first load starts, so changes that arrive while it runs also
        // trigger a reload.
        eventsDisposable = engine.observeEvents()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(EventConsumerImpl(this))
        load()
    }

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup, viewStub: ViewStub?, savedState: Bundle?): View {
        val vc = DialogPinnedMsgVc(inflater, parent)
        vc.callback = VcCallbackImpl(this)
        this.vc = vc
        // The state may already hold a loaded dialog, so the new view is filled at once.
        updateVc()
        return vc.rootView
    }

    public override fun onStart() {}

    public override fun onStop() {}

    override fun onDestroyView() {
        // Closes any popup still open before the view is dropped.
        vc?.hidePopup()
        vc = null
    }

    override fun onDestroy() {
        eventsDisposable?.dispose()
        loadDisposable?.dispose()
        detachDisposable?.dispose()
    }

    /** Reads the dialog and the profiles of its pinned message's author from the engine (the cache, else the server). */
    private fun load(source: Source = Source.CACHE) {
        val dialogId = state.dialogId
        // With a dialog id of 0 nothing is read, and the state and view stay as they are.
        if (dialogId == 0) return
        state.isLoading = true
        loadDisposable?.dispose()
        // The source defaults to CACHE; onRetryClick passes Source.ACTUAL instead. The answer maps
        // dialogs by id and carries the profiles info.
        loadDisposable = engine.submitSingle(this, DialogsGetByIdExtCmd(DialogsGetByIdArgs(dialogId, source, false, TAG)))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ ext ->
                state.isLoading = false
                state.isFailed = false
                val dialog = ext.dialogs.getValue(dialogId)
                // If the answer lacks this dialog, the previous dialog stays in the state, but the
                // failed flag is still cleared and the view redrawn.
                if (dialog != null) state.setDialogExt(DialogExt(dialog, ext.info))
                updateVc()
            }, { e ->
                state.isLoading = false
                state.isFailed = true
                // The error is kept, and isFailed stays true until a load succeeds or onRetryClick
                // runs, so later redraws such as those from onProfilesUpdate keep showing it.
                state.error = e
                updateVc()
            })
    }

    private fun updateVc() {
        val pinned = state.pinnedMsg
        // Reported before the view check, so the host learns of every change even while no view
        // exists.
        callback?.onVisibilityChanged(pinned != null)
        val vc = vc ?: return
        // Order matters: a failure wins over everything, then no pinned message hides the bar,
        // then a false isDialogPinned gets the collapsed form, and only otherwise is the full
        // message bound with its profiles.
        when {
            state.isFailed -> vc.showError(state.error)
            pinned == null -> vc.hideAll()
            !state.isDialogPinned -> vc.showHidden(canChangePin())
            else -> vc.bind(pinned, state.profilesInfo.toSimpleInfo())
        }
    }

    private fun canChangePin(): Boolean {
        val dialog = state.dialog
        // Outside chats the pin can always be changed; in a chat it is allowed unless chatSettings
        // says false, so missing settings count as allowed. Example: a chat whose
        // canChangePinnedMsg is false yields false.
        return !dialog.isChat() || dialog.chatSettings?.canChangePinnedMsg != false
    }

    // The engine's events (EventConsumerImpl)

    fun onImEngineInvalidate() = load()

    fun onCacheInvalidate() = load()

    fun onDialogUpdate(dialogs: EntityIntMap<Dialog>, changerTag: Any?) {
        // Only updates that contain this dialog's id cause a reload; changerTag is not looked at.
        if (dialogs.contains(state.dialogId)) load()
    }

    fun onProfilesUpdate(profiles: ProfilesInfo) {
        // Profiles are applied to the state without a reload, then the bar is redrawn.
        state.profilesInfo.updateFrom(profiles)
        updateVc()
    }

    // The bar's actions (VcCallbackImpl)

    fun onPinnedMsgOpen() {
        // Nothing happens when no message is pinned.
        state.pinnedMsg?.let { callback?.onPinnedMsgOpen(it) }
    }

    /** The bar's close: unpinning is asked first. */
    fun onUnpinClick() {
        vc?.showDetachSubmitDialog()
    }

    fun onPinnedMsgDetach(confirmed: Boolean) {
        if (!confirmed) {
            vc?.showDetachSubmitDialog()
            return
        }
        vc?.showDetachProgressDialog()
        detachDisposable?.dispose()
        // Any detach request still running is disposed first, so only the latest one reports back.
        detachDisposable = engine.submitSingle(this, DialogPinnedMsgChangeCmd(state.dialogId, 0, TAG))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                vc?.dismissDetachProgress()
                // On success the dialog is read again, and the bar is redrawn from the dialog as
                // the engine now holds it.
                load()
            }, { e ->
                vc?.dismissDetachProgress()
                vc?.reportError(e)
            })
    }

    fun onPinnedMsgDetachCancel() {
        // Disposing drops the pending result, so a cancelled detach neither reloads nor reports an
        // error; both dialogs are closed, whichever one is showing.
        detachDisposable?.dispose()
        vc?.dismissDetachDialog()
        vc?.dismissDetachProgress()
    }

    fun onExpandChanged(isExpanded: Boolean) {
        // Only stored in the state; nothing is redrawn here.
        state.isExpanded = isExpanded
    }

    fun onDialogClick() = onPinnedMsgOpen()

    fun onRetryClick() {
        // Cleared first, but nothing is redrawn until the load answers, so the error view stays on
        // screen until then.
        state.isFailed = false
        load(Source.ACTUAL)
    }

    companion object {
        /**
         * Sent with every command as its changer tag.
         */
        private val TAG = DialogPinnedMsgComponent::class.java.simpleName
    }
}
