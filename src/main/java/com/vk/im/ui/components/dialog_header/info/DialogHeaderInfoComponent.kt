/*
 * Holds one dialog's header state, fills it from engine loads and from a dialog the host hands
 * over, and binds it into the view controller. setDialog resets the state when the id changes and
 * loads once the component is created. Engine events relayed to the on-update methods start cache
 * reloads or edit the typing list. Every load goes through load, which keeps only the newest
 * request and drops results for a dialog no longer shown. State changed before the view exists is
 * bound in onCreateView.
 */
package com.vk.im.ui.components.dialog_header.info

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import androidx.annotation.UiThread
import com.vk.bridges.StoriesBridge
import com.vk.im.engine.ImEngine
import com.vk.im.engine.commands.dialogs.DialogsNotificationChangeViaBgCmd
import com.vk.im.engine.concurrent.ImExecutors
import com.vk.im.engine.models.EntityIntMap
import com.vk.im.engine.models.EntityValue
import com.vk.im.engine.models.ImBgSyncState
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.ProfilesInfo
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.dialogs.DialogExt
import com.vk.im.engine.models.typing.MsgComposing
import com.vk.im.ui.bridges.ImBridge
import com.vk.im.ui.components.common.DialogActionsUiDelegate
import com.vk.im.ui.components.dialog_header.info.h.LoadAllByCacheCmd
import com.vk.im.ui.components.dialog_header.info.h.LoadInitCmd
import com.vk.im.ui.components.viewcontrollers.dialog_header.info.DialogHeaderInfoVc
import com.vk.im.ui.q.Component
import com.vk.im.ui.themes.DialogThemeBinder
import com.vk.navigation.ActivityLauncher
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Single
import io.reactivex.disposables.Disposable

/**
 * The chat header's info: the dialog's name and its status, which is who types there while
 * the engine reports typing ([EventConsumer]), else the dialog's online or members line.
 * A tap on it asks the host for the dialog's settings.
 */
@UiThread
class DialogHeaderInfoComponent(
    val engine: ImEngine,
    private val bridge: ImBridge,
    private val storiesBridge: StoriesBridge,
    private val launcher: ActivityLauncher,
    private val themeBinder: DialogThemeBinder
) : Component() {

    val state = State()
    /**
     * The host side: settings, the menu and member actions go through it, and while it is null
     * they are dropped.
     */
    var callback: DialogHeaderInfoComponentCallback? = null
    private var vc: DialogHeaderInfoVc? = null
    private var eventsDisposable: Disposable? = null
    private var loadDisposable: Disposable? = null

    /**
     * The dialog to show; [dialogExt], where the host has it loaded, is shown at once, until the header has the dialog
     * from the cache itself (the engine's events keep that one current; the host's may have been read before a change).
     */
    fun setDialog(dialogId: Int, dialogExt: DialogExt? = null) {
        // Compared before anything is assigned, so a repeated id keeps the loaded dialog, typing
        // and profiles.
        val changed = state.dialogId != dialogId
        if (changed) {
            state.dialogId = dialogId
            state.dialogValue = EntityValue()
            // The previous dialog's typing list is cleared with the id.
            state.composing = ArrayList()
            // Reset on a new id, so the host's copy may show for the new dialog until the cache
            // copy arrives.
            hasCachedDialog = false
        }
        // For example, calling setDialog(5, ext) twice: the first call shows ext's dialog, and
        // once the cache load has set hasCachedDialog, the second call's ext is ignored and the
        // cached copy stays.
        dialogExt?.dialog?.takeIf { !hasCachedDialog }?.let { dialog ->
            state.dialogValue = EntityValue(dialog)
            state.profilesInfo = ProfilesInfo(dialogExt.profilesInfo)
            updateVc()
        }
        // Loads only for a new id, and only after onCreate; before then, onCreate starts the load
        // itself.
        if (changed && isCreated) loadInit()
    }

    fun setActionsDelegate(delegate: DialogActionsUiDelegate) {
        state.uiDelegate = delegate
    }

    /** The signed-in user (the header's own account), by id, name and photo. */
    private var currentUserId = 0
    private var accountName: String = ""
    private var accountAvatarUrl: String = ""

    fun setCurrentUserId(userId: Int) {
        currentUserId = userId
    }

    fun setAccountInfo(name: String, avatarUrl: String) {
        accountName = name
        accountAvatarUrl = avatarUrl
    }

    /** The chat's members as the host has them loaded, and how many there are in all. */
    fun setMembers(members: List<Member>, totalCount: Int) {
        // Stored only: this call does not rebind the view.
        this.members = members
        this.membersCount = totalCount
    }

    private var members: List<Member> = emptyList()
    private var membersCount = 0

    /** Whether the header's info shows. */
    fun setVisible(isVisible: Boolean) {
        this.isVisible = isVisible
        // The visibility applies now if a view exists; otherwise onCreateView picks it up.
        vc?.view?.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    private var isVisible = true

    /** Whether a tap on the info opens the dialog's settings. */
    fun setInfoEnabled(isInfoEnabled: Boolean) {
        this.isInfoEnabled = isInfoEnabled
    }

    private var isInfoEnabled = true

    /** Whether the info offers editing (the host's edit entry). */
    fun setEditVisible(isEditVisible: Boolean) {
        this.isEditVisible = isEditVisible
    }

    private var isEditVisible = false

    private var isCreated = false

    /** Whether the shown dialog is the header's own load of it from the cache. */
    private var hasCachedDialog = false

    override fun onCreate(savedState: Bundle?) {
        isCreated = true
        eventsDisposable = engine.observeEvents()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(EventConsumer(this))
        // hasDialogId gates the load, so a component created without a dialog loads nothing until
        // setDialog.
        if (state.hasDialogId()) loadInit()
    }

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup, viewStub: ViewStub?, savedState: Bundle?): View {
        val vc = DialogHeaderInfoVc(inflater, parent)
        vc.callback = VcCallbackImpl(this)
        this.vc = vc
        // Visibility chosen before the view existed is applied here, and the state is bound next.
        vc.view.visibility = if (isVisible) View.VISIBLE else View.GONE
        updateVc()
        return vc.view
    }

    override fun onDestroyView() {
        // Loads and events go on after the view is released; updateVc has nothing to bind until
        // onCreateView runs again.
        vc = null
    }

    override fun onDestroy() {
        isCreated = false
        eventsDisposable?.dispose()
        loadDisposable?.dispose()
    }

    /** A tap on the header: the dialog's settings, once the dialog is known. */
    fun onInfoClick() {
        // Needs both the flag and a known dialog, so a tap before anything is loaded does nothing.
        if (isInfoEnabled && state.dialog != null) callback?.showDialogSettings(state.dialogExt)
    }

    /** The dialog's notifications off for good, or on again (the server is told in the background). */
    fun onMutedChanged(muted: Boolean) {
        // Muting passes -1L as the second value and unmuting 0L; success is ignored, and only an
        // error reaches the view.
        engine.submitSingle(TAG, DialogsNotificationChangeViaBgCmd.Builder().setDialogId(state.dialogId)
            .setNotifications(!muted, if (muted) -1L else 0L).build())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({}, { vc?.showError(it) })
    }

    /** The header's refresh: the dialog and its profiles loaded again. */
    fun onUpdateClick() = loadInit()

    /**
     * These three pass their arguments to the host unchanged and do nothing while callback is
     * null.
     */
    fun showMenu(view: View, dialogId: Int, title: String?) {
        callback?.showMenu(view, dialogId, title)
    }

    fun setMemberAdmin(member: Member, isAdmin: Boolean) {
        callback?.setMemberAdmin(member, isAdmin)
    }

    fun openMemberProfile(member: Member) {
        callback?.openMemberProfile(member)
    }

    // The header's further buttons, handed on by VcCallbackImpl: no view or layout of the tree has
    // them and no file says what they do, so they do nothing.
    fun onPrimaryAction() {}
    fun onSecondaryAction() {}
    fun onThirdAction() {}
    fun onFourthAction() {}
    fun onFifthAction() {}
    fun onSixthAction() {}
    fun onSeventhAction() {}
    fun onEighthAction() {}
    fun onNinthAction() {}
    fun onTenthAction() {}
    fun onEleventhAction() {}
    fun onTwelfthAction() {}
    fun onHeaderAction() {}
    fun onClose() {}
    fun onArchivedChanged(archived: Boolean) {}

    private fun loadInit() {
        // LoadInitCmd serves the first load, refreshes and invalidations; both loads tag the
        // command with TAG and map its result to Loaded.
        load(engine.submitSingle(TAG, LoadInitCmd(state.dialogId, TAG)).map { Loaded(it.dialogs, it.profiles, it.typing) })
    }

    private fun loadByCache() {
        // LoadAllByCacheCmd serves dialog updates from the engine.
        load(engine.submitSingle(TAG, LoadAllByCacheCmd(state.dialogId, TAG)).map { Loaded(it.dialogs, it.profiles, it.typing) })
    }

    private class Loaded(val dialog: EntityValue<Dialog>, val profiles: ProfilesInfo, val typing: List<MsgComposing>)

    private fun load(single: Single<Loaded>) {
        val dialogId = state.dialogId
        /**
         * Disposing the earlier load keeps only the newest result; for example, a cache reload
         * after a dialog update replaces a pending init load.
         */
        loadDisposable?.dispose()
        loadDisposable = single
            .subscribeOn(ImExecutors.scheduler)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ loaded ->
                if (dialogId != state.dialogId) return@subscribe
                // A dialog not in the cache yet stays as the host gave it (setDialog).
                if (loaded.dialog.value != null || state.dialog == null) {
                    // Cases: when the cache has the dialog, it and its profiles replace what is
                    // shown; when it lacks the dialog and nothing is shown, the empty value is
                    // stored; when it lacks the dialog but the host's copy shows, that copy and
                    // its profiles stay.
                    state.dialogValue = loaded.dialog
                    state.profilesInfo = loaded.profiles
                    // True only when the cache had the dialog, so setDialog may go on replacing a
                    // missing one with the host's copy.
                    hasCachedDialog = loaded.dialog.value != null
                }
                // Copied into a new ArrayList, so onTypingBegin and onTypingEnd can edit it in
                // place.
                state.composing = ArrayList(loaded.typing)
                state.isReady = true
                updateVc()
            }, { vc?.showError(it) })
    }

    fun onTypingBegin(dialogId: Int, composing: MsgComposing) {
        if (dialogId != state.dialogId) return
        // Any earlier entry of the same member goes first, so each member appears once and moves
        // to the end: [A, B] with A typing again becomes [B, A].
        state.composing.removeAll { it.member == composing.member }
        state.composing.add(composing)
        updateVc()
    }

    fun onTypingEnd(dialogId: Int, composing: MsgComposing) {
        if (dialogId != state.dialogId) return
        // Rebinds only if an entry was removed; an end for a member not in the list changes
        // nothing.
        if (state.composing.removeAll { it.member == composing.member }) updateVc()
    }

    fun onDialogsUpdate(dialogs: EntityIntMap<Dialog>) {
        // Reloads from the cache only when a dialog is set and the update includes it.
        if (state.hasDialogId() && dialogs.contains(state.dialogId)) loadByCache()
    }

    fun onProfilesUpdate(profiles: ProfilesInfo) {
        // The new profiles are merged into the present ones rather than replacing them, then the
        // view is rebound.
        state.profilesInfo.updateFrom(profiles)
        updateVc()
    }

    fun onCacheInvalidate() {
        // Reloads only while a dialog is set; the engine invalidation below takes the same path.
        if (state.hasDialogId()) loadInit()
    }

    fun onImEngineInvalidate() {
        onCacheInvalidate()
    }

    fun onBgSyncStateUpdate(syncState: ImBgSyncState?) {
        // Stored only; the view is not rebound.
        state.syncState = syncState
    }

    private fun updateVc() {
        // Binds the profiles in their simple form, together with the current typing list.
        vc?.bind(state.dialog, state.profilesInfo.toSimpleInfo(), state.composing)
    }

    companion object {
        /** The changer tag of the header's own loads: their dialog and profile events come back to it unheeded. */
        @JvmField
        val TAG = DialogHeaderInfoComponent::class.java.simpleName
    }
}
