/*
 * Keeps everything shown in one ChatSettingsState, which is replaced by copy() on each change. The
 * view is redrawn from that state through updateVc whenever the state changes or a view is
 * created. Loads and actions run on ImExecutors.scheduler and return on the main thread. Only one
 * load and one action are live at a time, since each new one disposes the previous. Every command
 * carries localChangerTag, and most successful actions end in a reload, so the screen follows the
 * server. The host hears of results through callback and opens other screens through the three
 * opener lambdas.
 */
package com.vk.im.ui.components.chat_settings

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import androidx.annotation.UiThread
import com.vk.core.network.TimeProvider
import com.vk.im.engine.ImEngine
import com.vk.im.engine.commands.chats.ChatCreateCmd
import com.vk.im.engine.commands.dialogs.DialogChangeTitleCmd
import com.vk.im.engine.commands.dialogs.DialogMemberKickCmd
import com.vk.im.engine.commands.dialogs.DialogsLeaveCmd
import com.vk.im.engine.commands.dialogs.DialogsNotificationChangeViaBgCmd
import com.vk.im.engine.commands.dialogs.DialogsReturnCmd
import com.vk.im.engine.commands.messages.MsgHistoryClearCmd
import com.vk.im.engine.concurrent.ImExecutors
import com.vk.im.engine.models.EntityIntMap
import com.vk.im.engine.models.MemberType
import com.vk.im.engine.models.ProfilesInfo
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.dialogs.DialogExt
import com.vk.im.engine.models.dialogs.DialogMember
import com.vk.im.ui.bridges.ImNavigationBridge
import com.vk.im.ui.components.chat_settings.vc.ChatSettingsVc
import com.vk.im.ui.components.common.AvatarAction
import com.vk.im.ui.q.Component
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/**
 * A chat's settings: its header (title, notifications, pinned message, leave or return, the
 * attachments) and its members, loaded by [LoadFullCmd] from the cache or the server, kept up to
 * date by the engine's events ([EventConsumerImpl]). Renaming, removing a member, leaving, returning,
 * clearing the history and turning notifications off go through the engine's commands; the view
 * ([ChatSettingsVc]) reports through [VcCallbackImpl].
 */
@UiThread
class ChatSettingsComponent(
    private val engine: ImEngine,
    private val navigation: ImNavigationBridge,
    private val context: Context,
    private val dialogId: Int
) : Component() {

    /**
     * The host's listener for dialog and member updates and for finished actions; while it is null
     * nobody is told.
     */
    var callback: ChatSettingsComponentCallback? = null
    /** Opens the chat's attachments (the host's screen). */
    var attachesOpener: ((DialogExt) -> Unit)? = null

    /** Opens the chat's invite link (the host's screen). */
    var inviteLinkOpener: ((DialogExt) -> Unit)? = null

    /** Opens the picking of people to add to the chat (the host's screen, which adds them). */
    var membersPicker: ((DialogExt) -> Unit)? = null
    var vc: ChatSettingsVc? = null
    /**
     * The running casper-chat creation: a new creation disposes it, and so does onDestroy.
     */
    var casperDisposable: Disposable? = null

    /**
     * Starts with only the dialog id and the engine's current member known, so updateVc shows
     * loading until the first load ends.
     */
    private var state = ChatSettingsState(DialogExt(dialogId), engine.getCurrentMember(), false)
    private var loadDisposable: Disposable? = null
    private var actionDisposable: Disposable? = null
    private var eventsDisposable: Disposable? = null

    val dialogExt: DialogExt get() = state.dialogExt

    override fun onCreate(savedState: Bundle?) {
        // Subscribed before the first load, so an update that arrives while that load runs still
        // leads to a reload.
        eventsDisposable = engine.observeEvents()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(EventConsumerImpl(this, 0))
        load(false)
    }

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup, viewStub: ViewStub?, savedState: Bundle?): View {
        val vc = ChatSettingsVc(inflater, parent)
        vc.callback = VcCallbackImpl(this)
        // The saved view state is restored before the first draw from state.
        vc.restoreState(savedState)
        this.vc = vc
        // Draws whatever state holds now, so a view recreated after the load shows content rather
        // than loading.
        updateVc()
        return vc.root
    }

    override fun onDestroyView() {
        // Open dialogs are dismissed so none outlive the view.
        vc?.dismissDialogs()
        vc = null
    }

    override fun onDestroy() {
        eventsDisposable?.dispose()
        loadDisposable?.dispose()
        actionDisposable?.dispose()
        casperDisposable?.dispose()
    }

    fun saveState(outState: Bundle) {
        vc?.saveState(outState)
    }

    /** The dialog and its members anew: from the cache where it has them ([allowExpired]: even expired ones). */
    private fun load(allowExpired: Boolean) {
        // Before the first success, a load counts as the initial one, which the view shows as
        // loading. Later loads count as updates and leave the content in place.
        state = state.copy(isInitLoad = !state.isInitSuccess, isUpdateLoad = state.isInitSuccess)
        loadDisposable?.dispose()
        loadDisposable = engine.submitSingle(localChangerTag, LoadFullCmd(dialogId, allowExpired, localChangerTag))
            .subscribeOn(ImExecutors.scheduler)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onLoaded(it) }, { onLoadError(it) })
    }

    private fun onLoaded(result: LoadFullCmd.Result) {
        state = state.copy(
            dialogExt = DialogExt(result.dialog, result.profilesInfo),
            membersList = result.membersList,
            isInitLoad = false, isUpdateLoad = false, isInitSuccess = true, isInitError = false
        )
        // The host hears of the dialog, then of the members, before the view is redrawn.
        callback?.onDialogUpdated(state.dialogExt)
        callback?.onMembersLoaded(result.membersList)
        updateVc()
    }

    private fun onLoadError(e: Throwable) {
        // An error marks the screen as failed only if nothing has ever loaded. After a success the
        // content stays, and the error becomes a notification.
        state = state.copy(isInitLoad = false, isUpdateLoad = false, isInitError = !state.isInitSuccess, error = e)
        if (state.isInitSuccess) vc?.showErrorNotification(e) else vc?.showError(e)
    }

    private fun updateVc() {
        val vc = vc ?: return
        // Content wins over a stored error: once a load has succeeded, isInitError is never set
        // again.
        when {
            state.isInitSuccess -> vc.showContent(state.dialog, state.membersList, state.profilesInfo,
                state.currentMember, true, true)
            state.isInitError -> vc.showError(state.error)
            else -> vc.showLoading()
        }
    }

    /** Runs an action's command; on its end the progress goes, then [onDone] or the error's notice. */
    private fun <T> runAction(single: Single<T>, onDone: (T) -> Unit) {
        // Starting an action cancels any action still running, so a late result of the old one is
        // never handled.
        actionDisposable?.dispose()
        actionDisposable = single
            .subscribeOn(ImExecutors.scheduler)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                vc?.hideProgress()
                onDone(it)
            }, {
                vc?.hideProgress()
                vc?.showErrorNotification(it)
            })
    }

    /**
     * Cancels the action in flight, so its onDone never runs, and removes the progress; every
     * Cancel callback of the view ends up here.
     */
    private fun cancelAction() {
        actionDisposable?.dispose()
        actionDisposable = null
        vc?.hideProgress()
    }

    // engine events (EventConsumerImpl)

    fun onImEngineInvalidate() = load(false)

    fun onCacheInvalidate() = load(false)

    fun onProfilesUpdate(profiles: ProfilesInfo) {
        // The profiles are merged into the state's own ProfilesInfo object in place, without
        // copy(), and the view is then redrawn.
        state.profilesInfo.updateFrom(profiles)
        updateVc()
    }

    fun onDialogUpdate(dialogs: EntityIntMap<Dialog>) {
        // Only changes to this dialog reload it, and that reload may use the expired cache.
        if (dialogs.contains(dialogId)) load(true)
    }

    // the view's requests (VcCallbackImpl)

    fun onTitleChange(title: String?) {}

    fun onTitleSubmit(title: String?) {
        // Null counts as empty and the text is trimmed: "  Team " becomes Team, and if the chat is
        // already called Team nothing is sent.
        val newTitle = title?.trim().orEmpty()
        if (newTitle.isEmpty() || newTitle == state.dialog.chatSettings?.title) return
        vc?.showChangeTitleProgress()
        runAction(engine.submitSingle(localChangerTag, DialogChangeTitleCmd(dialogId, newTitle, true, localChangerTag))) {
            callback?.onTitleChanged(newTitle)
            load(true)
        }
    }

    fun onChangeTitleCancel() = cancelAction()

    /** Notifications on, or off for [dndFor] seconds (-1: for good). */
    fun onNotificationsChange(enabled: Boolean, dndFor: Long) {
        // The mute deadline is 0 when enabled and -1 for good. Otherwise it is now plus dndFor
        // seconds in milliseconds, so a dndFor of 3600 gives now plus 3600000. Sound follows
        // enabled.
        val until = when {
            enabled -> 0L
            dndFor < 0 -> -1L
            else -> TimeProvider.currentTime() + dndFor * 1000
        }
        val cmd = DialogsNotificationChangeViaBgCmd.Builder().setDialogId(dialogId)
            .setNotifications(enabled, until).setUseSound(enabled).build()
        runAction(engine.submitSingle(localChangerTag, cmd)) { callback?.onMuteClick() }
    }

    fun onKickSubmit(dialogMember: DialogMember?) {
        // A null member does nothing.
        dialogMember ?: return
        vc?.showKickProgress()
        runAction(engine.submitSingle(localChangerTag, DialogMemberKickCmd(dialogId, dialogMember.member, true, localChangerTag))) {
            // On success the kick dialog closes and the members reload.
            vc?.hideKickDialog()
            load(true)
        }
    }

    fun onKickCancel() = cancelAction()

    fun onLeaveSubmit() {
        vc?.showLeaveProgressDialog()
        runAction(engine.submitSingle(localChangerTag, DialogsLeaveCmd(dialogId, true, localChangerTag))) {
            // After leaving, the view shows its confirmation, the host is told, and then the
            // dialog reloads.
            vc?.showLeaveConfirm()
            callback?.onLeaveClick()
            load(true)
        }
    }

    fun onLeaveCancel() = cancelAction()

    fun onReturnClick() {
        vc?.showReturnProgressDialog()
        // After returning, the reload does not allow the expired cache, unlike the reloads after
        // the other actions.
        runAction(engine.submitSingle(localChangerTag, DialogsReturnCmd(dialogId, true, localChangerTag))) { load(false) }
    }

    fun onReturnCancel() = cancelAction()

    fun onClearSubmit() {
        vc?.showClearProgress()
        runAction(engine.submitSingle(localChangerTag, MsgHistoryClearCmd(dialogId, true, localChangerTag))) {
            // Clearing does not reload here; only the host is told.
            callback?.onDeleteClick()
        }
    }

    fun onClearCancel() = cancelAction()

    fun onInviteCancel() = cancelAction()

    /** A member's own dialog. */
    fun onMemberClick(dialogMember: DialogMember?) {
        // Opens the dialog identified by the member's id.
        dialogMember?.let { navigation.openChatById(context, it.memberId) }
    }

    fun onAttachesClick() {
        // Nothing happens while no opener is set; the same holds for membersPicker and
        // inviteLinkOpener.
        attachesOpener?.invoke(state.dialogExt)
    }

    fun onSearchClick() = navigation.openMsgSearch(context, state.dialogExt)

    fun onPinnedMsgClick() {
        state.dialog.pinnedMsg?.let { navigation.openPinnedMsg(context, it, state.dialogExt) }
    }

    fun onAvatarClick() {
        callback?.onEditClick()
    }

    // Not offered here: the chat's photo, mentions.
    fun onAvatarActionClick(action: AvatarAction) {}
    fun onChangeAvatarCancel(action: AvatarAction?) = cancelAction()
    fun onAddMemberClick() {
        membersPicker?.invoke(state.dialogExt)
    }
    fun onInviteLinkClick() {
        inviteLinkOpener?.invoke(state.dialogExt)
    }
    fun onLinkClick(link: String?) {
        link?.let { navigation.openUrl(context, it) }
    }
    fun onMentionsClick() {}
    fun onAllMembersClick() {}
    fun onChatInfoClick() {}

    /** A disappearing ("casper") chat of the chat's title and members, made on the server, then opened. */
    fun createCasperChat() {
        // Invitees are members who are users, are not pending requests and are not the current
        // member. With members A, B (a request) and the current user, only A is asked.
        val userIds = state.membersList.filter { !it.isRequest && it.member.type == MemberType.USER && it.member != state.currentMember }
            .map { it.member.id }
        casperDisposable?.dispose()
        // The chat's title, or an empty string when it has none, names the new chat.
        casperDisposable = engine.submitSingle(localChangerTag, ChatCreateCmd(userIds, state.dialog.chatSettings?.title.orEmpty(), casper = true))
            .subscribeOn(ImExecutors.scheduler)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(CasperChatSubscriber(this))
            .subscribe({
                vc?.hideProgress()
                // The command's result goes to openChatById as the chat to open.
                navigation.openChatById(context, it)
            }, {
                vc?.hideProgress()
                vc?.showErrorNotification(it)
            })
    }

    companion object {
        /** The changer tag of the component's own commands: their dialog events come back unheeded. */
        @JvmField
        val localChangerTag: Any = ChatSettingsComponent::class.java.simpleName
    }
}
