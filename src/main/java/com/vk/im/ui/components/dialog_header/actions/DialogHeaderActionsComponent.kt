/*
 * Keeps the selection toolbar's state, loads the dialog and its delete-for-all flag from the
 * engine, works out the actions offered and binds them into the view controller. Setters and
 * engine callbacks change the state and then call updateVc, which does nothing to the view while
 * none exists. Loads and deletes each hold one disposable, and a new request disposes the old one;
 * a load result is dropped if the dialog id changed meanwhile. Loads wait for onCreate, and
 * onDestroy disposes everything in flight.
 */
package com.vk.im.ui.components.dialog_header.actions

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import androidx.annotation.UiThread
import com.vk.im.engine.ImEngine
import com.vk.im.engine.commands.messages.MsgDeleteCmd
import com.vk.im.engine.concurrent.ImExecutors
import com.vk.im.engine.models.EntityIntMap
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.ProfilesInfo
import com.vk.im.engine.models.WritePermission
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.ui.components.common.MsgAction
import com.vk.im.ui.components.dialog_header.actions.load.LoadAllByCacheCmd
import com.vk.im.ui.components.dialog_header.actions.load.LoadInitCmd
import com.vk.im.ui.components.viewcontrollers.dialog_header.actions.DialogHeaderActionsVc
import com.vk.im.ui.components.viewcontrollers.dialog_header.actions.DialogHeaderActionsVcCallback
import com.vk.im.ui.formatters.MsgToTextFormatter
import com.vk.im.ui.q.Component
import com.vk.im.ui.themes.DialogThemeBinder
import com.vk.im.ui.utils.ClipboardUtils
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/**
 * The chat header's toolbar while messages are selected ([DialogHeaderActionsVc]): how many are
 * selected and what may be done with them. Reply and forward go to the host ([callback]); copy puts
 * their text on the clipboard ([MsgToTextFormatter]); delete (for all members where they may be)
 * and mark as spam run [MsgDeleteCmd], asked first. Each of them ends the selection.
 */
@UiThread
class DialogHeaderActionsComponent(
    private val context: Context,
    private val engine: ImEngine,
    private val themeBinder: DialogThemeBinder
) : Component() {

    /**
     * The host side: reply, forward and dismiss go through it, and while it is null they reach
     * nobody.
     */
    var callback: DialogHeaderActionsComponentCallback? = null

    private val state = State()
    private var vc: DialogHeaderActionsVc? = null
    /**
     * Loads run only while this is true; setDialogId before onCreate only records the id.
     */
    private var isCreated = false
    private var isEditEnabled = true
    /**
     * When false, actions returns an empty list, so the toolbar offers nothing.
     */
    private var isEnabled = true
    private var eventsDisposable: Disposable? = null
    private var loadDisposable: Disposable? = null
    private var deleteDisposable: Disposable? = null
    private val textFormatter by lazy { MsgToTextFormatter(context) }

    fun setDialogId(dialogId: Int) {
        // The same id resets nothing and starts no reload, so a repeated call keeps the loaded
        // dialog.
        if (state.dialogId == dialogId) return
        state.dialogId = dialogId
        // Clearing the map makes currentDialog null until the new load arrives, and meanwhile
        // REPLY is allowed as if writing were enabled.
        state.dialogs = EntityIntMap()
        state.isLoaded = false
        if (isCreated) loadInit()
    }

    /** The selected messages; the toolbar shows their count and the actions they allow. */
    fun setMessages(msgs: List<Msg>) {
        state.msgs = msgs
        updateVc()
    }

    fun setEditEnabled(isEditEnabled: Boolean) {
        this.isEditEnabled = isEditEnabled
        updateVc()
    }

    fun setEnabled(isEnabled: Boolean) {
        this.isEnabled = isEnabled
        updateVc()
    }

    fun setVisible(isVisible: Boolean) {
        state.isVisible = isVisible
        // The visibility applies to the view now if one exists, and is kept in state so
        // onCreateView applies it to a later view.
        vc?.getView()?.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    override fun onCreate(savedState: Bundle?) {
        isCreated = true
        eventsDisposable = engine.observeEvents()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(EventConsumerImpl(this))
        // An id of 0 counts as no dialog: loading then waits until setDialogId brings one.
        if (state.dialogId != 0) loadInit()
    }

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup, viewStub: ViewStub?, savedState: Bundle?): View {
        val vc = DialogHeaderActionsVc(parent, viewStub, themeBinder)
        vc.setCallback(VcCallback())
        this.vc = vc
        // State set before the view existed reaches it here: visibility first, then the bound
        // actions.
        setVisible(state.isVisible)
        updateVc()
        return vc.getView()
    }

    override fun onDestroyView() {
        // The callback is detached before the controller is dropped, so the old view can no longer
        // call into this component.
        vc?.setCallback(null)
        vc?.hidePopup()
        vc = null
    }

    override fun onDestroy() {
        isCreated = false
        // Disposing stops the events and any load or delete in flight, so their results never
        // arrive.
        eventsDisposable?.dispose()
        loadDisposable?.dispose()
        deleteDisposable?.dispose()
    }

    fun onEngineInvalidate() = loadInit()

    fun onCacheInvalidate() = loadInit()

    fun onDialogsUpdate(dialogs: EntityIntMap<Dialog>) {
        // Reloads from the cache only when the update includes this dialog.
        if (state.dialogId != 0 && dialogs.contains(state.dialogId)) loadByCache()
    }

    fun onDeleteForAllFlagUpdate(deleteForAll: Boolean) {
        state.isDeleteForAll = deleteForAll
        updateVc()
    }

    /**
     * Both loads reduce their result to the pair of dialogs and delete-for-all flag, then share
     * load.
     */
    private fun loadInit() = load(engine.submitSingle(TAG, LoadInitCmd(state.dialogId, TAG)).map { it.dialogs to it.deleteForAllFlag })

    private fun loadByCache() = load(engine.submitSingle(TAG, LoadAllByCacheCmd(state.dialogId)).map { it.dialogs to it.deleteForAllFlag })

    private fun load(single: Single<Pair<EntityIntMap<Dialog>, Boolean>>) {
        // Captured now, so that a result for a dialog replaced in the meantime is dropped below.
        val dialogId = state.dialogId
        // The earlier load is disposed, so only the newest result is applied.
        loadDisposable?.dispose()
        loadDisposable = single
            .subscribeOn(ImExecutors.scheduler)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ (dialogs, deleteForAll) ->
                if (dialogId != state.dialogId) return@subscribe
                state.dialogs = dialogs
                state.isDeleteForAll = deleteForAll
                state.isLoaded = true
                updateVc()
            }, { vc?.showError(it) })
    }

    /**
     * Null until the loaded map holds the current dialog.
     */
    private fun currentDialog(): Dialog? = if (state.dialogs.contains(state.dialogId)) state.currentDialog else null

    /** What the selection allows: reply to one message, forward and copy sent ones, delete; spam for others' messages. */
    private fun actions(msgs: List<Msg>): List<MsgAction> {
        if (msgs.isEmpty() || !isEnabled) return emptyList()
        val dialog = currentDialog()
        // sent needs a positive vkId on every message; a single message whose vkId is 0 or less
        // removes reply, forward and spam.
        val sent = msgs.all { it.vkId > 0 }
        val actions = ArrayList<MsgAction>()
        // Reply needs exactly one sent message, and a dialog that is either unknown or has writing
        // ENABLED.
        if (msgs.size == 1 && sent && (dialog == null || dialog.writePermission == WritePermission.ENABLED)) actions += MsgAction.REPLY
        if (sent) actions += MsgAction.FORWARD
        if (msgs.any { it is MsgFromUser }) actions += MsgAction.COPY
        actions += MsgAction.DELETE
        // For example, two sent messages from others, one of them a MsgFromUser, give FORWARD,
        // COPY, DELETE and SPAM; one sent own message in a writable dialog gives REPLY, FORWARD,
        // COPY if it is a MsgFromUser, and DELETE.
        if (sent && msgs.none { isOwn(it) }) actions += MsgAction.SPAM
        return actions
    }

    private fun isOwn(msg: Msg): Boolean = msg.isOutgoing

    /** Messages of the user's own, sent within the day, may be deleted for every member. */
    private fun canDeleteForAll(msgs: List<Msg>): Boolean {
        // msg.time is compared with System.currentTimeMillis: with now at 100,000,000 ms, dayAgo
        // is 13,600,000, and a message timed at or after that qualifies.
        val dayAgo = System.currentTimeMillis() - DELETE_FOR_ALL_PERIOD_MS
        // An empty selection gives false, and so does any own message that is not yet sent (vkId 0
        // or less).
        return msgs.isNotEmpty() && msgs.all { isOwn(it) && it.vkId > 0 && it.time >= dayAgo }
    }

    private fun updateVc() {
        val msgs = state.msgs
        val actions = actions(msgs)
        // Reads the state afresh on every call; the spam flag is true exactly when SPAM made it
        // into the actions.
        vc?.bind(msgs, actions, canDeleteForAll(msgs), MsgAction.SPAM in actions)
    }

    private fun delete(forAll: Boolean, spam: Boolean) {
        val msgs = state.msgs
        // With nothing selected there is no request and no progress dialog.
        if (msgs.isEmpty()) return
        // The progress dialog shows before the request is submitted and hides on success and on
        // error alike.
        if (spam) vc?.showMarkAsSpamMsgProgressDialog() else vc?.showDeleteMsgProgressDialog()
        // A delete already in flight is disposed, so only the latest request reports back.
        deleteDisposable?.dispose()
        deleteDisposable = engine.submitSingle(TAG, MsgDeleteCmd(state.dialogId, msgs, forAll, spam, TAG))
            .subscribeOn(ImExecutors.scheduler)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                vc?.hideDialogs()
                // Success ends the selection through the host; an error keeps the selection and
                // shows the error.
                callback?.onDismiss()
            }, {
                vc?.hideDialogs()
                vc?.showError(it)
            })
    }

    private inner class VcCallback : DialogHeaderActionsVcCallback {
        override fun onClose() {
            callback?.onDismiss()
        }

        override fun onReply() {
            // Passes the first selected message to onMsgClick; with no messages selected nothing
            // happens.
            state.msgs.firstOrNull()?.let { callback?.onMsgClick(it) }
        }

        override fun onForward() {
            callback?.onMsgsSelected(state.msgs)
        }

        override fun onCopy() {
            val text = textFormatter.formatMessages(state.msgs, ProfilesInfo(), Member.empty())
            ClipboardUtils.copyText(context, text)
            callback?.onDismiss()
        }

        override fun onDelete(forAll: Boolean) = delete(forAll, spam = false)

        override fun onDeleteCancel() {
            // Disposing here means a pending success can no longer dismiss the selection.
            deleteDisposable?.dispose()
            vc?.hideDialogs()
        }

        /**
         * Spam always goes with forAll false.
         */
        override fun onMarkAsSpam() = delete(forAll = false, spam = true)

        /**
         * Shares the delete cancel, since both use deleteDisposable and the same dialogs.
         */
        override fun onMarkAsSpamCancel() = onDeleteCancel()
    }

    companion object {
        @JvmField
        val TAG = Constants.className
        /**
         * 24 hours in milliseconds, which is 86,400,000.
         */
        private const val DELETE_FOR_ALL_PERIOD_MS = 24 * 60 * 60 * 1000L
    }
}
