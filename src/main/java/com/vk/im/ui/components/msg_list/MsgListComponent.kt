/*
 * MsgListComponent keeps everything it shows in one StateHistory, which the first load and the
 * queued tasks change and then push to the view through updateMsgList. Loading starts in onCreate,
 * before any view exists, so onCreateView builds the MsgListVc from what the state already holds,
 * and results that come in with no view only change the state. Engine events arrive on the main
 * thread and become tasks on one UiQueueTaskExecutor, so their changes to the state come in one
 * after another. Paging up is gated by pagingUp together with the state being NONE. reload drops
 * the queue and the first load and starts over from INIT.
 */
package com.vk.im.ui.components.msg_list

import com.vk.im.ui.providers.audiomsg.PlayerActionSources
import com.vk.im.ui.utils.AudioMsgUtils
import com.vk.im.engine.utils.collection.IntArraySet
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import androidx.recyclerview.widget.DiffUtil
import com.vk.core.util.idling.resource.AbstractIdlingResource
import com.vk.core.util.toActivity
import com.vk.core.util.idling.resource.IdlingScope
import com.vk.im.engine.ImEngine
import com.vk.im.engine.concurrent.ImExecutors
import com.vk.im.engine.events.OnAttachUpdateEvent
import com.vk.im.engine.events.OnCacheInvalidateEvent
import com.vk.im.engine.events.OnMsgAddEvent
import com.vk.im.engine.events.OnMsgSendEvent
import com.vk.im.engine.events.OnMsgUpdateEvent
import com.vk.im.engine.models.Direction
import com.vk.im.engine.models.EntityIntMap
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.MemberType
import com.vk.im.engine.models.ProfilesInfo
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.attaches.AttachAudio
import com.vk.im.engine.models.attaches.AttachAudioMsg
import com.vk.im.engine.models.attaches.AttachLink
import com.vk.im.engine.models.attaches.AttachWall
import com.vk.im.ui.p.ImRootBridgeHolder
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.engine.models.messages.MsgSendSource
import com.vk.im.engine.models.messages.NestedMsg
import com.vk.im.engine.models.messages.WithUserContent
import com.vk.im.engine.models.ImBgSyncState
import com.vk.im.engine.models.Sticker
import com.vk.im.engine.utils.collection.IntArrayList
import com.vk.im.engine.utils.collection.IntCollection
import com.vk.im.log.ImLogger
import com.vk.im.log.ImLoggerFactory
import com.vk.im.ui.bridges.ImBridge
import com.vk.im.ui.views.span.ImBridgeOnSpanClickListener
import com.vk.im.ui.views.span.ImBridgeOnSpanLongPressListener
import com.vk.im.ui.components.common.MsgAction
import com.vk.im.ui.components.common.NotifyIdUtils
import com.vk.im.ui.components.dialogs_list.formatters.MentionsFormatter
import com.vk.im.engine.commands.dialogs.DialogPinnedMsgChangeCmd
import com.vk.im.ui.components.msg_list.k.LoadInitModel
import com.vk.im.ui.components.msg_list.tasks.AddMsgFromSendEventTask
import com.vk.im.ui.components.msg_list.tasks.LoadHistoryViaCacheTask
import com.vk.im.ui.components.msg_list.tasks.LoadHistoryViaNetworkTask
import com.vk.im.ui.components.msg_list.tasks.RefreshParticipantsViaNetworkTask
import com.vk.im.ui.components.msg_list.tasks.UpdateAllViaCacheTask
import com.vk.im.ui.components.msg_list.tasks.UpdateAttachTask
import com.vk.im.ui.components.msg_list.tasks.UpdateStickerCmd
import com.vk.im.ui.components.msg_list.tasks.LoadInitCmd
import com.vk.im.ui.t.StickersAnimationLoaderBridge
import com.vk.im.ui.components.msg_list.tasks.UpdateMsgViaCacheTask
import com.vk.im.ui.components.viewcontrollers.msg_list.MsgListVc
import com.vk.im.ui.components.viewcontrollers.msg_list.ScrollParams
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgListAdapterCallback
import com.vk.im.ui.components.viewcontrollers.popup.PopupVc
import com.vk.im.ui.lazy.VideoAutoPlayer
import com.vk.im.ui.lazy.VideoAutoPlayerImpl
import com.vk.im.ui.q.Component
import com.vk.im.ui.utils.ClipboardUtils
import com.vk.im.ui.utils.ui_queue_task.UiQueueTaskExecutor
import com.vk.im.engine.models.ImageList
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * The chat's message list: loads the dialog and its history for the open mode ([LoadInitCmd]),
 * follows the engine's events (messages sent, added, updated; the dialog and the profiles) through
 * [OnEventConsumer] and the list's tasks, one at a time on the UI queue, and shows them in a
 * [MsgListVc]. A message's menu offers reply, forward, copy and pin (unpin); the first two go to the [callback].
 * Scrolled to its top, the list pages up: the older messages from the cache, and from the server when the cache
 * has none ([LoadHistoryViaCacheTask], [LoadHistoryViaNetworkTask]); expired messages and profiles are loaded anew
 * from the server after the first load, and the whole list is read again from the cache after the sync reconnects.
 */
class MsgListComponent(
    val config: MsgListComponentConfig,
    private val openMode: MsgListOpenMode
) : Component(), MsgListAdapterCallback {

    val imEngine: ImEngine = config.engine
    private val bridge: ImBridge = config.bridge
    /**
     * Handed to LoadInitCmd with the dialog id and the open mode; the first load reads nothing
     * else from the config.
     */
    private val msgLimit: Int = config.msgLimit

    /** What the screen around the list does with the user's choices and the loaded dialog. */
    interface Callback {
        fun onDialogLoaded(dialog: Dialog, profiles: ProfilesInfo)
        fun onReply(msg: Msg)
        fun onForward(msgs: List<Msg>)

        /** The messages selected now (a tap selects a message or lets it go); empty when none are. */
        fun onSelectionChanged(msgs: List<Msg>) {}

        /** "Edit" in the user's own message's menu. */
        fun onEdit(msg: MsgFromUser) {}

        /** A control in a message that sends on the user's behalf (a button of a bot's keyboard or card) was pressed. */
        fun onSendSource(kind: MsgSendSource.Kind) {}
    }

    /**
     * The idling scope lives in the companion, so every message list shares it; each loadInit
     * marks it busy, and onLoadInitSuccess, onLoadInitError or cancelInit (only while the state is
     * still INIT) marks it done again.
     */
    companion object {
        @JvmField
        val log: ImLogger = ImLoggerFactory.getLogger(MsgListComponent::class.java)

        /** Busy while a message list loads its dialog and first page. */
        @JvmField
        val idling: IdlingScope<AbstractIdlingResource> = IdlingScope(object : AbstractIdlingResource() {})
    }

    val dialogId: Int = config.dialog.id
    /**
     * Built from the config's dialog, so the view has a dialog to show before the first load
     * returns.
     */
    val stateHistory = StateHistory(config.dialog)
    /** Events that this list's own tasks caused carry this tag and are not handled twice. */
    private val listChangerTag = Any()
    val sentMsgsTracker = SentMsgsTracker()

    /**
     * Null before onCreateView and after onDestroyView; every use goes through a null check, so
     * events and results that come in without a view only change stateHistory.
     */
    var vc: MsgListVc? = null
        private set
    var callback: Callback? = null

    /**
     * Tasks are submitted with a key, either this component or the engine event that caused them;
     * reload cancels them all, and onDestroy shuts the queue down.
     */
    private val queue = UiQueueTaskExecutor()
    private var popupVc: PopupVc? = null
    /** The list's video autoplay: plays the video on screen by itself while the list is started. */
    private var videoPlayer: VideoAutoPlayer? = null
    private var initDisposable: Disposable? = null
    private var eventsDisposable: Disposable? = null
    /**
     * Holds the subscriptions that VisibleMsgsUpdater makes; disposed in onDestroy, so they end
     * with the component and not with the view.
     */
    private val visibleDisposables = CompositeDisposable()
    /** Tells the engine which messages the list shows (their content's updates are followed while on screen). */
    private val visibleMsgsUpdater = VisibleMsgsUpdater(imEngine, visibleDisposables)
    private var deleteForAll = false

    /** Keeps the list at its bottom once the user's own sent messages are added to it. */
    inner class SentMsgsTracker {
        fun onMsgsAdded(msgs: List<Msg>) {
            // An empty batch leaves the scroll position alone.
            if (msgs.isNotEmpty()) {
                vc?.scrollToBottom()
            }
        }
    }

    fun getChangerTag(): Any = listChangerTag

    fun getCurrentOwnerId(): Int = dialogId

    override fun onCreate(savedState: Bundle?) {
        // Subscribed before loadInit runs, so events sent while the first load is still running
        // are already seen; the stream's errors are only logged.
        eventsDisposable = imEngine.observeEvents()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(OnEventConsumer(this), MsgListComponentConsumer<Throwable> { log.exception(it) })
        loadInit()
    }

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup, viewStub: ViewStub?, savedState: Bundle?): View {
        val vc = MsgListVc(inflater, parent)
        this.vc = vc
        popupVc = PopupVc(inflater.context)
        vc.setCallback(this)
        // A tap on a link, a mention, a mail address or a phone in a message's text acts on it.
        vc.adapter.setSpanClickListener(ImBridgeOnSpanClickListener(null, bridge, inflater.context))
        // A long press on one offers its actions (open, copy, ...); on a mention, it opens the page.
        vc.adapter.setSpanLongPressListener(ImBridgeOnSpanLongPressListener(null, bridge, inflater.context.toActivity()!!))
        // Animated stickers play through the app's loader of their animations.
        vc.adapter.setStickersLoader(StickersAnimationLoaderBridge)
        // The player is attached to the RecyclerView and handed to the adapter; onStart and onStop
        // resume and pause it, and onDestroyView releases it.
        videoPlayer = VideoAutoPlayerImpl(inflater.context).also { it.attach(inflater.context, vc.recyclerView); vc.adapter.setVideoPlayer(it) }
        // Fires on each scroll near the top; loadMoreBefore ignores the calls that come while a
        // page is still loading.
        vc.onScrolledNearTop = { loadMoreBefore() }
        vc.onVisibleMsgsChanged = { msgs, infos ->
            visibleMsgsUpdater.addVisibleMsgs(msgs)
            config.statisticHelper.onVisibleItemsChanged(infos)
        }
        vc.setMember(Member(MemberType.USER, imEngine.getConfig().userId))
        vc.setDialog(stateHistory.dialogValue.value)
        vc.setMembers(stateHistory.profilesInfo.toSimpleInfo())
        // When the first load ended before this view existed, or the view is being made again, the
        // rows are set whole (no diff) and scrolled to the bottom.
        stateHistory.adapterEntries?.let { vc.setEntries(it, null, null, true) }
        return vc.view
    }

    override fun onStart() {
        videoPlayer?.onResume()
    }

    override fun onDestroyView() {
        // Only the view's parts are released; stateHistory, the queue and the event subscription
        // stay, so a later onCreateView shows the same list again.
        videoPlayer?.onDestroy()
        videoPlayer = null
        popupVc?.dismissAll()
        popupVc = null
        vc = null
    }

    override fun onStop() {
        videoPlayer?.onPause()
        // Statistics are sent on every stop, not only when the component is destroyed.
        config.statisticHelper.reportStatistics()
    }

    override fun onDestroy() {
        // cancelInit comes first, while the state may still be INIT, so a first load still running
        // releases the idling scope.
        cancelInit()
        eventsDisposable?.dispose()
        visibleDisposables.dispose()
        queue.shutdown()
    }

    /** Loads the dialog and its history anew, dropping what is shown. */
    fun reload() {
        // Pending tasks are dropped first, so results computed for the old list can't land after
        // the reset.
        queue.cancelAll()
        // Without this, a page up that was cut off would leave loadMoreBefore blocked for good.
        pagingUp = false
        // cancelInit must see the old state: it releases the idling scope only while the state is
        // INIT, and the next line overwrites it.
        cancelInit()
        stateHistory.state = StateHistory.State.NONE
        loadInit()
    }

    /** A first load still running is dropped (it counts as ended for [idling]). */
    private fun cancelInit() {
        initDisposable?.dispose()
        if (stateHistory.state == StateHistory.State.INIT) onLoadInitErrorIdling(idling)
    }

    private fun loadInit() {
        // While the state is INIT, loadMoreBefore does nothing; success or error sets it back to
        // NONE.
        stateHistory.state = StateHistory.State.INIT
        loadHistoryInitIdling(idling)
        // The command runs on ImExecutors.scheduler and its result comes back on the main thread;
        // the same tag is both the submit key and part of the command.
        initDisposable = imEngine.submitSingle(listChangerTag, LoadInitCmd(dialogId, openMode, msgLimit, listChangerTag))
            .subscribeOn(ImExecutors.scheduler)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onLoadInitSuccess(it) }, { onLoadInitError(it) })
    }

    private fun onLoadInitSuccess(model: LoadInitModel) {
        stateHistory.state = StateHistory.State.NONE
        onLoadInitSuccessIdling(idling)
        // When the model has no such dialog, the dialog already in the state is kept.
        val dialog = model.dialogs.getValue(dialogId)
        if (dialog != null) {
            stateHistory.dialogValue.value = dialog
        }
        stateHistory.history.replaceWith(model.history)
        stateHistory.mergeProfiles(model.profilesInfo)
        // Once entries are set, loadMoreBefore may page up; before that it returns at once.
        stateHistory.adapterEntries = model.entryList
        deleteForAll = model.deleteForAllChecked
        vc?.let {
            it.setDialog(dialog)
            it.setMembers(stateHistory.profilesInfo.toSimpleInfo())
        }
        // No diff is given, so the view receives the whole list and scrolls to the bottom.
        updateMsgList(this, scrollToBottom = true)
        if (dialog != null) {
            callback?.onDialogLoaded(dialog, stateHistory.profilesInfo)
        }
        // What the cache held expired (an older sync phase): those messages load anew from the server.
        if (model.history.hasExpired()) {
            // buildUpdateArgs may give null; then no server load is started.
            stateHistory.buildUpdateArgs()?.let { refreshViaNetwork(it.sinceWeight, it.direction) }
        }
        // Runs after the first page is shown; when there are no profile ids, no refresh is queued.
        stateHistory.profileIds?.let { queue.submit(this, RefreshParticipantsViaNetworkTask(this, it)) }
    }

    /** Pages up: the messages before the first shown, from the cache (and then, if it has none, from the server). */
    fun loadMoreBefore() {
        val history = stateHistory.history
        // Example: a first load still running (INIT), a page already on its way (pagingUp), no
        // entries yet or no older history all return without loading.
        if (pagingUp || stateHistory.state != StateHistory.State.NONE || stateHistory.adapterEntries == null || !history.hasHistoryBefore) return
        pagingUp = true
        // The size before the page lets onLoadMoreDone tell whether the cache added anything.
        msgCountBeforeMore = history.size()
        queue.submit(this, LoadHistoryViaCacheTask(this, stateHistory.beforeWeight, Direction.BEFORE))
    }

    private var msgCountBeforeMore = 0
    private var pagingUp = false

    /**
     * A page up ended ([cause] is the task, or its error). When the cache gave no older messages while
     * the history has some before, the page comes from the server.
     */
    fun onLoadMoreDone(cause: Any) {
        stateHistory.state = StateHistory.State.NONE
        val history = stateHistory.history
        // Example: 50 messages before the page and still 50 after the cache task, with older
        // history left, so the page goes to the server; with 80 after, paging is done. An error
        // hands a cause that isn't the cache task, so it ends the page.
        if (cause is LoadHistoryViaCacheTask && history.size() <= msgCountBeforeMore && history.hasHistoryBefore) {
            // pagingUp stays true while the server page runs, so no second page up starts
            // meanwhile.
            stateHistory.historyLoading = true
            queue.submit(this, LoadHistoryViaNetworkTask(this, stateHistory.beforeWeight, Direction.BEFORE, true))
        } else {
            pagingUp = false
        }
    }

    private fun refreshViaNetwork(sinceWeight: com.vk.im.engine.models.Weight, direction: Direction) {
        // historyLoading stays true until onNetworkLoadDone clears it.
        stateHistory.historyLoading = true
        queue.submit(this, LoadHistoryViaNetworkTask(this, sinceWeight, direction, false))
    }

    /** A load from the server ended ([cause] is the task, or its error). */
    fun onNetworkLoadDone(cause: Any) {
        // Cleared on success and on error alike.
        stateHistory.historyLoading = false
        if (cause !is LoadHistoryViaNetworkTask) {
            // A failed page up: the list may page up again.
            stateHistory.state = StateHistory.State.NONE
            pagingUp = false
        }
    }

    /** The refresh of the members' profiles ended ([cause] is the task, or its error). */
    fun finishParticipantsRefresh(cause: Any) {
        // The cause is not looked at; an error ends the refresh just as success does.
        stateHistory.isRefreshingParticipants = false
    }

    /** The profiles in the state changed: the list shows the names and avatars anew. */
    fun onProfilesUpdated() {
        vc?.setMembers(stateHistory.profilesInfo.toSimpleInfo())
    }

    private fun onLoadInitError(error: Throwable) {
        // The idling scope is released, and the error is shown only when a view exists;
        // adapterEntries stays null, so paging up remains off until a reload.
        stateHistory.state = StateHistory.State.NONE
        onLoadInitErrorIdling(idling)
        log.exception(error)
        vc?.showError(error)
    }

    /** Shows the state's rows: the diff when one was computed, the whole list otherwise. */
    fun updateMsgList(
        task: Any?,
        scrollParams: ScrollParams? = null,
        scrollToBottom: Boolean = false,
        force: Boolean = false,
        diffResult: DiffUtil.DiffResult? = null
    ) {
        // Before the first load has set entries, there is nothing to show and the call does
        // nothing.
        val entries = stateHistory.adapterEntries ?: return
        vc?.setMembers(stateHistory.profilesInfo.toSimpleInfo())
        // force throws away a computed diff, so the view replaces all its rows instead of applying
        // the changes.
        vc?.setEntries(entries, if (force) null else diffResult, scrollParams, scrollToBottom)
    }

    // Engine events (OnEventConsumer)

    fun onImEngineInvalidate() = reload()

    /**
     * A cache invalidation and an engine invalidation both start again from an empty state.
     */
    fun onCacheInvalidate(event: OnCacheInvalidateEvent) = reload()

    fun onDialogUpdateEvent(dialogs: EntityIntMap<Dialog>) {
        // Updates that don't contain this list's dialog are ignored.
        val dialog = dialogs.getValue(dialogId) ?: return
        stateHistory.dialogValue.value = dialog
        vc?.setDialog(dialog)
    }

    /**
     * The last state reported; null until the first report.
     */
    private var bgSyncState: ImBgSyncState? = null

    /** Once the sync connects again, what it wrote meanwhile is in the cache: the list is read from it anew. */
    fun onBgSyncStateUpdate(state: ImBgSyncState?) {
        state ?: return
        vc?.adapter?.setBgSyncState(state)
        // Example: CONNECTING then CONNECTED counts as reconnected; null then CONNECTED (the first
        // report) and CONNECTED then CONNECTED don't.
        val reconnected = state == ImBgSyncState.CONNECTED && bgSyncState != null && bgSyncState != ImBgSyncState.CONNECTED
        bgSyncState = state
        // Nothing is read again before history has loaded, since the first load reads the cache
        // anyway.
        if (reconnected && stateHistory.hasLoadedHistory()) {
            queue.submit(this, UpdateAllViaCacheTask(this))
        }
    }

    /** The upload's progress shows on the message being sent: its row is bound anew. */
    fun onAttachUploadProgressEvent(attachLocalId: Int, value: Int, max: Int) = rebindAttachMsg(attachLocalId)

    fun onAttachUploadDoneEvent(attachLocalId: Int) = rebindAttachMsg(attachLocalId)

    fun onAttachUploadCancelEvent(attachLocalId: Int) = rebindAttachMsg(attachLocalId)

    private fun rebindAttachMsg(attachLocalId: Int) {
        // The first message from a user that holds an attachment with this local id; when none is
        // loaded, the event is ignored.
        val msg = stateHistory.history.list.firstOrNull { m ->
            m is MsgFromUser && m.attachList.any { it.localId == attachLocalId }
        } ?: return
        // Keyed by the component, not by an event, since the upload events reach this method
        // without one.
        queue.submit(this, UpdateMsgViaCacheTask(this, IntArrayList.of(msg.localId), false))
    }

    fun onProfilesUpdateEvent(profiles: ProfilesInfo) {
        // The profiles are merged into the state before the view is given the new names.
        stateHistory.mergeProfiles(profiles)
        onProfilesUpdated()
    }

    fun onAttachUpdateEvent(event: OnAttachUpdateEvent, attach: Attach) {
        // Keyed by the event, like the message events below.
        queue.submit(event, UpdateAttachTask(this, attach))
    }

    fun onMsgAddEvent(event: OnMsgAddEvent, msgIds: IntCollection) {
        queue.submit(event, UpdateMsgViaCacheTask(this, msgIds, true))
    }

    fun onMsgUpdateEvent(event: OnMsgUpdateEvent, msgIds: IntCollection) {
        queue.submit(event, UpdateMsgViaCacheTask(this, msgIds, true))
    }

    fun onMsgSendEvent(event: OnMsgSendEvent, msgs: List<Msg>) {
        // Sent messages are added from the event's own list, not read from the cache.
        queue.submit(event, AddMsgFromSendEventTask(this, msgs))
    }

    fun onDeleteForAllFlagUpdate(deleteForAll: Boolean) {
        this.deleteForAll = deleteForAll
    }

    fun onBotButtonRequestFailed(error: Throwable) {
        // Only shown when a view exists; the list itself doesn't change.
        vc?.showError(error)
    }

    // The list's clicks (MsgListAdapterCallback); the holders hand messages' local ids.

    override fun onRefresh() = reload()

    /** A tap selects the message or lets it go (the chat's header then offers what may be done with the selected ones). */
    override fun onEntryClick(adapterPosition: Int) {
        // When no message has that id, the tap does nothing.
        stateHistory.findMsgByLocalId(adapterPosition)?.let { toggleSelection(it) }
    }

    /** A long press: the message's own menu. */
    override fun onEntryLongClick(adapterPosition: Int) {
        stateHistory.findMsgByLocalId(adapterPosition)?.let { showMsgActions(it) }
    }

    /** The selected messages by their local ids, in the order they were picked. */
    private val selectedMsgs = LinkedHashMap<Int, Msg>()

    private fun toggleSelection(msg: Msg) {
        // remove gives null only when the message wasn't selected; then it is added. Example:
        // selecting 7 and tapping 7 again leaves no selection.
        if (selectedMsgs.remove(msg.localId) == null) selectedMsgs[msg.localId] = msg
        onSelectionUpdated()
    }

    /** No message is selected any more. */
    fun clearSelection() {
        // With nothing selected, the view and the callback are not told again.
        if (selectedMsgs.isEmpty()) return
        selectedMsgs.clear()
        onSelectionUpdated()
    }

    private fun onSelectionUpdated() {
        // The view gets a copy of the ids and the callback a copy of the messages, so later
        // toggles don't change what they hold.
        vc?.setSelectedIds(IntArraySet(selectedMsgs.keys))
        callback?.onSelectionChanged(selectedMsgs.values.toList())
    }

    override fun onMsgClick(msg: Msg) = showMsgActions(msg)

    private fun showMsgActions(msg: Msg) {
        val actions = ArrayList<MsgAction>()
        // A message with no positive vkId can be neither replied to nor forwarded; its menu can
        // only offer copy.
        if (msg.vkId > 0) {
            actions.add(MsgAction.REPLY)
        }
        if (msg.vkId > 0) {
            actions.add(MsgAction.FORWARD)
        }
        if (msg is MsgFromUser && msg.body.isNotEmpty()) {
            actions.add(MsgAction.COPY)
        }
        val pinned = stateHistory.dialogValue.value?.pinnedMsg
        if (msg is MsgFromUser && msg.vkId > 0) {
            // Example: when the dialog's pinned message has vkId 120, the message with vkId 120
            // offers UNPIN and every other one PIN.
            actions.add(if (pinned != null && pinned.vkId == msg.vkId) MsgAction.UNPIN else MsgAction.PIN)
        }
        // Edit is offered only for the user's own outgoing messages that have a vkId.
        if (msg is MsgFromUser && msg.vkId > 0 && msg.isOutgoing) {
            actions.add(MsgAction.EDIT)
        }
        // Without a view, popupVc is null and no menu shows.
        popupVc?.msg?.showMsgActions(actions, { action ->
            when (action) {
                MsgAction.REPLY -> callback?.onReply(msg)
                MsgAction.FORWARD -> callback?.onForward(listOf(msg))
                // The copied text is the body after MentionsFormatter has applied its mention
                // spans, turned back into a plain string.
                MsgAction.COPY -> vc?.let { ClipboardUtils.copyText(it.view.context, MentionsFormatter.applyMentionSpans((msg as MsgFromUser).body).toString()) }
                // Pinning first asks for confirmation; unpinning is done at once.
                MsgAction.PIN -> popupVc?.pinnedMsg?.showAttachSubmit { changePinnedMsg(msg.vkId) }
                MsgAction.UNPIN -> changePinnedMsg(0)
                MsgAction.EDIT -> callback?.onEdit(msg as MsgFromUser)
                else -> Unit
            }
        }, null)
    }

    /** Pins the message (its server id) in the dialog, or with 0 unpins; the pinned bar follows the dialog's update. */
    private fun changePinnedMsg(msgVkId: Int) {
        // The subscription is not kept, so it runs to its end even after the view is gone;
        // failures are shown through NotifyIdUtils.
        imEngine.submitSingle(listChangerTag, DialogPinnedMsgChangeCmd(dialogId, msgVkId, listChangerTag))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({}, { NotifyIdUtils.showError(it) })
    }

    override fun onImageClick(images: ImageList, msg: Msg, index: Int) {}

    override fun onLinkClick(url: String, adapterPosition: Int) {
        vc?.let { bridge.links().openLink(it.view.context, url) }
    }

    override fun onMemberClick(member: Member) {}

    override fun onStickerClick(msg: Msg, sticker: Sticker) {}

    /** The sticker part has loaded its sticker: the stored message keeps it. */
    override fun onStickerLoaded(msg: Msg, sticker: Sticker) {
        // No observeOn: the result is not handled on the UI thread, and errors are only logged.
        imEngine.submitSingle(listChangerTag, UpdateStickerCmd(msg, sticker, listChangerTag))
            .subscribe({}, { log.exception(it) })
    }

    /** A tap on a nested (forwarded or replied) message opens it on its own (the app's MsgViewFragment), with the chat's profiles. */
    override fun onNestedMsgClick(msg: Msg, nested: NestedMsg) {
        // Needs both a view for its context and a loaded dialog; without either, the tap does
        // nothing.
        val context = vc?.view?.context ?: return
        val dialog = stateHistory.dialogValue.value ?: return
        bridge.messagesBridge().openNestedMsg(context, nested, com.vk.im.engine.models.dialogs.DialogExt(dialog, stateHistory.profilesInfo))
    }

    /**
     * A tap on an attachment (of the message or of a message it holds; the part holders hand a null
     * nested message for the message's own) opens it: a link or a wall post at its address, the rest
     * (a video in the player, a document ...) through the app's bridge.
     */
    override fun onNestedAttachClick(msg: Msg, nested: NestedMsg?, attach: Attach) {
        val context = vc?.view?.context ?: return
        // Links and wall posts open by their address through the component's bridge; every other
        // attachment goes through the root bridge.
        when (attach) {
            is AttachLink -> bridge.links().openLink(context, attach.url)
            is AttachWall -> bridge.links().openLink(context, attach.link)
            else -> ImRootBridgeHolder.getBridge().attachesBridge.openAttach(context, attach)
        }
    }

    /**
     * A long press on an attachment shows its message's menu, the same as a long press on the row.
     */
    override fun onNestedAttachLongClick(msg: Msg, nested: NestedMsg?, attach: Attach) = showMsgActions(msg)

    override fun onNestedAudioMsgClick(msg: Msg, nested: NestedMsg, audioMsg: AttachAudioMsg) {}

    override fun onSendSourceClick(kind: MsgSendSource.Kind) {
        callback?.onSendSource(kind)
    }

    override fun onAudioPlay(msg: WithUserContent, audio: AttachAudio) {}

    override fun onAudioPause(msg: WithUserContent, audio: AttachAudio) {}

    override fun onAudioProgress(msg: WithUserContent, audio: AttachAudio, position: Float) {}

    /** A voice message's play: the app's voice-message player plays it (a message heard counts as listened). */
    override fun onAudioMsgPlay(msg: WithUserContent, audioMsg: AttachAudioMsg) {
        // When the content isn't a Msg, the track is made with local id 0.
        val localId = (msg as? Msg)?.localId ?: 0
        config.audioMsgPlayer.play(PlayerActionSources.MSG_LIST_ATTACH, AudioMsgUtils.createTrack(audioMsg, localId))
    }

    override fun onAudioMsgPause(msg: WithUserContent, audioMsg: AttachAudioMsg) {
        config.audioMsgPlayer.pause(PlayerActionSources.MSG_LIST_ATTACH)
    }

    override fun onAudioMsgProgress(msg: WithUserContent, audioMsg: AttachAudioMsg, progress: Float) {}

    override fun onNestedAttachMenu(msg: Msg, nested: NestedMsg?, attach: Attach) = showMsgActions(msg)

    override fun onSelectionChanged(selected: IntArrayList) {}

    override fun onSelectionCleared(selected: IntArrayList) {}

    /** A reply's quote scrolls the list to the quoted message when it is loaded. */
    override fun onReplyClick(msg: Msg, nested: NestedMsg) {
        val vc = vc ?: return
        // Looks among the rows that are loaded for the first one whose message has the quoted
        // vkId; when it isn't loaded, the list doesn't move.
        val position = (stateHistory.adapterEntries ?: return).indexOfFirst { it.valueMsg?.vkId == nested.vkId }
        if (position >= 0) {
            vc.recyclerView.scrollToPosition(position)
        }
    }
}
