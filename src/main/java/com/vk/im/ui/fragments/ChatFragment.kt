/*
 * onCreate builds every part of the chat from the arguments (a DialogExt, else a bare Dialog made
 * from the id) and registers most of them with the fragment. onCreateView attaches their views,
 * including the banner that stacks the pinned message, conversation bar, business notifications
 * and player. onDestroyView and onDestroy take these apart again. Engine events reach
 * EventConsumer through onEvent, and the list reports the loaded dialog through onDialogLoaded,
 * which hands the dialog and profiles to the header, pinned bar, notifications, keyboard and
 * request banner. The keyboard, sticker bar, picker, recorder and bot buttons all send through the
 * one MsgSendComponent. The dialog, the profiles and the edited message's local id are the state
 * these callbacks share.
 */
package com.vk.im.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.Toast
import com.vk.im.engine.ImEngine
import com.vk.im.engine.ImEngineHolder
import com.vk.im.engine.events.Event
import com.vk.im.engine.models.ProfilesInfo
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.dialogs.DialogExt
import com.vk.im.engine.utils.ImDialogsUtils
import com.vk.im.ui.components.chat_mr.ChatMessageRequestComponent
import com.vk.im.ui.components.dialog_pinned_msg.DialogPinnedMsgComponent
import com.vk.im.ui.components.dialog_bar.DialogBarComponent
import com.vk.im.ui.components.dialog_bar.DialogBarComponentCallback
import com.vk.im.ui.components.dialog_business_notify.DialogBusinessNotifyComponent
import com.vk.im.ui.components.dialog_business_notify.DialogBusinessNotifyComponentCallback
import com.vk.im.ui.components.audio_msg_player.AudioMsgPlayerComponent
import com.vk.im.ui.components.viewcontrollers.dialog_extra_controllers.banner.BannerVc
import com.vk.im.ui.providers.audiomsg.PlayerActionSources
import com.vk.im.ui.p.ImRootBridgeHolder
import com.vk.im.engine.models.attaches.AttachRelatedEntities
import com.vk.audiomsg.player.AudioMsgPlayer
import com.vk.audiomsg.player.AudioMsgTrack
import com.vk.audiomsg.player.Source as PlayerSource
import com.vk.audiomsg.player.utils.BaseAudioMsgPlayerListener
import com.vk.im.engine.models.dialogs.ConversationBar
import com.vk.im.engine.models.attaches.AttachAudioMsg
import com.vk.im.ui.components.msg_send.recording.AudioRecordComponent
import com.vk.im.ui.reporters.AppImEntryPointReporter
import com.vk.im.engine.models.messages.PinnedMsg
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.engine.events.OnMsgUpdateEvent
import com.vk.im.ui.ImUiModuleHolder
import com.vk.im.ui.R
import com.vk.im.ui.bridges.ImBridge
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.dialogs.DialogMembersListExt
import com.vk.im.ui.components.dialog_header.DialogHeaderCallback
import com.vk.im.ui.components.dialog_header.DialogHeaderController
import com.vk.im.ui.components.msg_list.MsgListComponent
import com.vk.im.ui.components.msg_list.MsgListComponentConfig
import com.vk.im.ui.components.msg_list.MsgListOpenAtUnreadMode
import com.vk.im.ui.components.msg_list.MsgListOpenMode
import com.vk.im.ui.components.msg_send.MsgSendComponent
import com.vk.im.ui.components.msg_send.MsgSendVc
import com.vk.im.ui.q.h.f.IMsgSendVc
import com.vk.im.ui.q.h.e.MentionsController
import com.vk.im.ui.components.bot_keyboard.BotKeyboardComponent
import com.vk.core.ui.viewpool.VkViewPoolProvider
import com.vk.im.engine.commands.messages.MsgSendConfig
import com.vk.im.engine.models.conversations.BotButton
import com.vk.im.engine.models.messages.MsgSendSource
import com.vk.im.engine.utils.collection.IntArraySet
import com.vk.im.ui.themes.DialogThemeBinder
import com.vk.navigation.ActivityLaunchers
import com.vk.navigation.NavigatorKeys
import com.vk.navigation.markers.FragmentWithoutBottomMenuBar
import io.reactivex.android.schedulers.AndroidSchedulers
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.attaches.AttachSticker
import com.vk.im.ui.components.msg_send.picker.PickerComponent
import com.vk.im.ui.components.stickers.StickerBarVc
import com.vk.stickers.Stickers

/**
 * The chat (opened through [ChatFragmentBuilder]): its header ([DialogHeaderController]: the
 * dialog's name and its status, or who types; a tap opens the dialog's settings; while messages
 * are selected, what may be done with them), the pinned message ([DialogPinnedMsgComponent]),
 * the message list ([MsgListComponent]), a bot's keyboard ([BotKeyboardComponent]) and the composer (the
 * [IMsgSendVc] that the app hands out, sending through [MsgSendComponent]). A message's "reply"
 * puts it in the composer; "forward" lets the user pick the dialog to forward it to.
 */
class ChatFragment : ImFragment(), FragmentWithoutBottomMenuBar, MsgListComponent.Callback {

    /**
     * Read on each access, so the fragment always uses whatever engine the holder currently has.
     */
    private val engine: ImEngine get() = ImEngineHolder.engine
    /**
     * Stays 0 when neither the arguments' id nor a DialogExt supplies one.
     */
    private var dialogId = 0
    /**
     * Replaced through onDialogUpdate; the mentions host reads this field at call time, so it sees
     * the latest dialog.
     */
    private var dialog: Dialog? = null
    /**
     * Empty until the arguments' DialogExt or onDialogLoaded supplies profiles.
     */
    private var profiles = ProfilesInfo()

    /**
     * Every lateinit component is assigned in onCreate, so none may be touched before it runs.
     */
    private lateinit var msgList: MsgListComponent
    private lateinit var msgSend: MsgSendComponent
    private lateinit var msgSendVc: IMsgSendVc
    private lateinit var eventConsumer: EventConsumer
    private lateinit var header: DialogHeaderController
    private lateinit var msgRequest: ChatMessageRequestComponent
    private lateinit var pinnedMsg: DialogPinnedMsgComponent
    private lateinit var bar: DialogBarComponent
    private lateinit var businessNotify: DialogBusinessNotifyComponent
    private lateinit var audioMsgPlayer: AudioMsgPlayerComponent
    /**
     * Exists only between onCreateView and onDestroyView; withBanner does nothing while it is
     * null.
     */
    private var banner: BannerVc? = null
    private var mentions: MentionsController? = null
    private lateinit var botKeyboard: BotKeyboardComponent
    private lateinit var audioRecord: AudioRecordComponent
    private lateinit var picker: PickerComponent
    private var stickerBar: StickerBarVc? = null
    /**
     * One binder is handed to the header, the player bar, the recorder and the composer's buttons;
     * onDialogUpdate gives it the dialog's theme.
     */
    private val themeBinder = DialogThemeBinder()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments are treated as an empty bundle, so every read below falls back to its
        // default.
        val args = arguments ?: Bundle()
        // The DialogExt is optional; when present it supplies the dialog and the profiles.
        val dialogExt: DialogExt? = args.getParcelable(NavigatorKeys.DIALOG_EXT)
        // An explicit DIALOG_ID wins; otherwise the DialogExt's dialog id is used, else 0.
        dialogId = args.getInt(NavigatorKeys.DIALOG_ID, dialogExt?.dialog?.id ?: 0)
        // Without a DialogExt, a bare Dialog carries only the id and the peer type that
        // ImDialogsUtils derives from it; onDialogLoaded later passes the loaded dialog on.
        val dialog = dialogExt?.dialog ?: Dialog().also { it.id = dialogId; it.type = ImDialogsUtils.getPeerTypeByDialogId(dialogId).typeAsInt }
        this.dialog = dialog
        dialogExt?.profilesInfo?.let { profiles = it }
        // The open mode arrives encoded as a long; without one, the list opens in
        // MsgListOpenAtUnreadMode.
        val openMode = MsgListOpenMode.decode(
            args.getLong(NavigatorKeys.MSG_LIST_OPEN_MODE_ENCODED, MsgListOpenAtUnreadMode.encode())
        )

        // The chat opened from the app's entry point (ChatFragmentBuilder.setReferrer) is reported once.
        if (savedInstanceState == null) AppImEntryPointReporter.trackOpen(args.getString(NavigatorKeys.APP_ENTRY_POINT))

        // One launcher made from this fragment is shared by the list, the header, the sender and
        // the picker.
        val launcher = ActivityLaunchers.from(this)
        // The root bridge supplies both audio players that the list's config takes.
        val players = com.vk.im.ui.p.ImRootBridgeHolder.getBridge()
        // The list is configured non-compact, outside comments mode, not reversed and with
        // selection on; onSelectionChanged and the header's selection actions depend on that.
        msgList = MsgListComponent(MsgListComponentConfig(launcher, engine, ImBridge.instance(), ImUiModuleHolder.get(), players.audioPlayer,
            players.legacyAudioMsgPlayer, dialog, MSG_LIMIT, LOAD_LIMIT, compact = false, commentsMode = false, reversed = false,
            selectionEnabled = true, refTag = null, sourceTag = null, screenTag = null), openMode)
        // EventConsumer is given the dialog id and the fragment; onEvent feeds it every engine
        // event.
        eventConsumer = EventConsumer(dialogId, this)
        // Set before registration and create, so the list has its callback from its first call
        // onward.
        msgList.callback = this
        registerComponent(msgList, this)
        msgList.create(savedInstanceState)

        // The header gets the dialog and profiles known now; onDialogLoaded hands it the loaded
        // ones later.
        header = DialogHeaderController(engine, ImBridge.instance(), ImUiModuleHolder.get().storiesBridge, launcher, themeBinder,
            DialogExt(dialog, profiles), HeaderCallback())
        header.create(savedInstanceState)

        // The dialog's pinned message, in a bar over the list while one is pinned.
        pinnedMsg = DialogPinnedMsgComponent(engine, DialogExt(dialog, profiles))
        pinnedMsg.callback = object : DialogPinnedMsgComponent.Callback {
            /** A tap on the bar opens the pinned message on its own. */
            override fun onPinnedMsgOpen(msg: PinnedMsg) {
                val dialog = dialog ?: return
                // Opens with the profiles field as it is at tap time, so profiles loaded after
                // creation are included; nothing opens once the fragment has no context.
                context?.let { ImUiModuleHolder.get().navigation.openPinnedMsg(it, msg, DialogExt(dialog, profiles)) }
            }
            override fun onVisibilityChanged(visible: Boolean) {
                // Through withBanner this does nothing before the view exists and while another
                // banner action is running; onCreateView catches up on the state afterwards.
                withBanner { if (visible) it.showPinned(false) else it.setPinnedVisible(false) }
            }
        }
        registerComponent(pinnedMsg, this)
        pinnedMsg.create(savedInstanceState)

        // The conversation's bar (a notice with buttons) under the pinned message, while it has one.
        bar = DialogBarComponent(requireContext(), engine, ImBridge.instance(), ImUiModuleHolder.get())
        bar.setCallback(BarCallback())
        registerComponent(bar, this)
        bar.create(savedInstanceState)
        bar.updateDialog(DialogExt(dialog, profiles))

        // The dialog's business notifications, in a strip over the list while it has them (and they are not hidden).
        businessNotify = DialogBusinessNotifyComponent(requireContext(), engine, ImBridge.instance())
        businessNotify.setCallback(object : DialogBusinessNotifyComponentCallback {
            override fun onVisibilityChanged(isVisible: Boolean) {
                withBanner { if (isVisible) it.showBusinessNotify(false) else it.setBusinessNotifyVisible(false) }
            }
        })
        registerComponent(businessNotify, this)
        businessNotify.create(savedInstanceState)
        // It reads the dialog from the cache: it is given the dialog once loaded (onDialogLoaded), or now if it came with the chat.
        dialogExt?.let { businessNotify.setDialog(it) }

        // The voice-message player's bar over the list while a voice message plays (or is paused); its title opens the message's chat.
        audioMsgPlayer = AudioMsgPlayerComponent(requireContext(), engine, ImBridge.instance(), PlayerActionSources.MSG_LIST_PLAYER,
            object : AudioMsgPlayerComponent.Listener {
                override fun onRelatedLoaded(entities: AttachRelatedEntities) {
                    // Only a dialog other than this one is opened; a missing related dialog, or
                    // this chat's own dialog, is ignored.
                    val other = entities.dialogExt?.takeIf { it.getId() != dialogId } ?: return
                    context?.let { ImUiModuleHolder.get().navigation.openDialog(it, other) }
                }
            }, themeBinder)
        registerComponent(audioMsgPlayer, this)
        audioMsgPlayer.create(savedInstanceState)

        msgSend = MsgSendComponent(engine, launcher)
        // Send failures surface as a short toast through showError.
        msgSend.onError = { showError(it) }
        // The composer's controller is made here but gets its views only in onCreateView's init.
        msgSendVc = MsgSendVc()
        // A bot's keyboard under the composer: a button sends its text (and its payload).
        botKeyboard = BotKeyboardComponent(engine, VkViewPoolProvider(LayoutInflater.from(requireContext())), dialogId)
        botKeyboard.setSendListener(object : BotKeyboardComponent.SendListener {
            override fun send(from: MsgSendSource.Bot) {
                // Only text buttons send; any other button type is ignored here.
                val text = (from.button as? BotButton.Text)?.text ?: return
                // Sends the button's text with no attachments and passes the keyboard's send
                // source along unchanged.
                msgSend.sendMsg(dialogId, text, "", emptyList(), null, from, IntArraySet(), MsgSendConfig.default)
            }
        })
        registerComponent(botKeyboard, this)
        // A voice message: the composer's voice button held records it (AudioRecordComponent's panel), then it is sent.
        audioRecord = AudioRecordComponent(requireActivity(), ImBridge.instance(), dialogId, themeBinder = themeBinder)
        audioRecord.setShowTimer(true)
        // RecordListener sends each finished recording as a voice-message attachment.
        audioRecord.listener = RecordListener()
        registerComponent(audioRecord, this)
        // The composer's place button opens the place picker in a sheet; a picked place is sent.
        picker = PickerComponent(requireActivity(), 0, ImBridge.instance(), engine, launcher)
        picker.callback = PickerCallback()
        registerComponent(picker, this)
        // A chat the user is invited to: its request banner (accept, reject, close) over the list.
        msgRequest = ChatMessageRequestComponent(engine, ImBridge.instance(), object : ChatMessageRequestComponent.Host {
            override fun close() = finish()
        }).also { registerComponent(it, this) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the returned view is added to the container by the
        // fragment machinery, not here.
        val view = inflater.inflate(R.layout.vkim_chat, container, false)
        val headerContainer = view.findViewById<ViewGroup>(R.id.vkim_chat_header)
        // The header is attached with the saved state and detached again in onDestroyView.
        header.attachView(headerContainer, savedInstanceState)
        // BannerVc stacks the four bars over the list from a ViewStub; it is created before the
        // checks below so withBanner has a banner to act on.
        val banner = BannerVc(pinnedMsg, bar, businessNotify, audioMsgPlayer, inflater, view as ViewGroup,
            view.findViewById(R.id.vkim_chat_banner_stub), savedInstanceState)
        this.banner = banner
        // Components that became visible before the view existed reported to a null banner, so
        // their current state is read here and shown now.
        withBanner {
            if (pinnedMsg.isVisible) it.showPinned(false)
            if (bar.conversationBar != null) it.showBar(false)
            if (businessNotify.isBusinessNotifyShown()) it.showBusinessNotify(false)
        }
        // The player bar likewise follows the legacy player's current state.
        updatePlayerBanner()
        val listContainer = view.findViewById<ViewGroup>(R.id.vkim_chat_msg_list)
        listContainer.addView(msgList.createView(listContainer, savedInstanceState))
        listContainer.addView(ViewStub(inflater.context, R.layout.vkim_chat_message_request).also { it.id = R.id.dialogs_chat_message_request_stub })

        // init gives the composer's controller its sender and the send panel, along with the saved
        // state.
        msgSendVc.init(msgSend, view.findViewById(R.id.vkim_msg_send), savedInstanceState)
        // The composer's buttons in the colour of the dialog's theme.
        themeBinder.bindTextColor(view.findViewById(R.id.vkim_msg_send_button), R.attr.accent)
        themeBinder.bindTextColor(view.findViewById(R.id.vkim_msg_send_voice), R.attr.accent)
        // Every touch on the voice button goes to the recorder, and its return value decides
        // whether the touch is consumed.
        view.findViewById<View>(R.id.vkim_msg_send_voice).setOnTouchListener { _, event -> audioRecord.onVoiceBtnTouch(event) }
        view.findViewById<View>(R.id.vkim_msg_send_attach).setOnClickListener {
            // The attach button opens the place picker with the composer's current text as caption
            // and the default send source.
            picker.showLocation(msgSendVc.getText(), MsgSendSource.Default)
        }
        // Stickers for "hello" over the composer while the chat has no message yet: a tap sends one.
        stickerBar = StickerBarVc(view.findViewById(R.id.vkim_chat_sticker_bar_stub)) { sendSticker(it) }
        val keyboardContainer = view.findViewById<ViewGroup>(R.id.vkim_chat_bot_keyboard)
        keyboardContainer.addView(botKeyboard.createView(keyboardContainer, savedInstanceState))
        // The keyboard gets the dialog known now; onDialogLoaded sets it again once the dialog is
        // loaded.
        dialog?.let { botKeyboard.setDialog(it) }
        // "@" and a name in a chat's composer: its members to mention, over the list.
        mentions = MentionsController(engine, dialogId, view, object : MentionsController.Host {
            override val isEnabled get() = dialog?.isChat() == true
            override val isSuppressed get() = dialog?.isChat() != true
        })
        msgSendVc.setDialog(dialog)
        // The arguments go to the composer only on a fresh start, so a recreated screen does not
        // apply them a second time.
        if (savedInstanceState == null) {
            arguments?.let { msgSendVc.setArguments(REQUEST_CODE_MSG_SEND, it) }
        }

        // Engine events are observed on the main thread because onEvent touches views; the
        // disposable is passed to addDisposable along with this fragment.
        addDisposable(
            engine.observeEvents()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { onEvent(it) },
            this
        )
        return view
    }

    /**
     * While resumed, the fragment listens to the legacy player and the player component stays
     * attached; onPause undoes both in reverse order.
     */
    override fun onResume() {
        super.onResume()
        msgSendVc.onResume()
        audioMsgPlayer.attach()
        legacyPlayer.addListener(playerListener)
        // Re-reads the player state, since the track may have changed while the listener was
        // removed.
        updatePlayerBanner()
    }

    override fun onPause() {
        msgSendVc.onPause()
        legacyPlayer.removeListener(playerListener)
        audioMsgPlayer.detach()
        super.onPause()
    }

    /**
     * Fetched from the bridge on each use rather than kept in a field.
     */
    private val legacyPlayer get() = ImRootBridgeHolder.getBridge().legacyAudioMsgPlayer

    /** The player's bar shows while the voice-message player holds a track. */
    private val playerListener = object : BaseAudioMsgPlayerListener() {
        override fun onTrackChanged(player: AudioMsgPlayer, source: PlayerSource, track: AudioMsgTrack) = updatePlayerBanner()
        override fun onTrackPlayStarted(player: AudioMsgPlayer, source: PlayerSource, track: AudioMsgTrack) = updatePlayerBanner()
        override fun onTrackListChange(player: AudioMsgPlayer, source: PlayerSource, tracklist: MutableList<AudioMsgTrack>) = updatePlayerBanner()
    }

    /**
     * Shows the player bar while the legacy player is active and hides it otherwise; outside the
     * view's lifetime it does nothing.
     */
    private fun updatePlayerBanner() = withBanner { if (legacyPlayer.isActive()) it.showPlayer(false) else it.setPlayerVisible(false) }

    /** A banner's component that tells its visibility while BannerVc makes its view is not asked again (it would make it again). */
    private var inBanner = false

    /**
     * Runs the action only when a banner exists and no other action is running; the flag is reset
     * in finally, so an action that throws does not block later ones.
     */
    private fun withBanner(action: (BannerVc) -> Unit) {
        val banner = banner ?: return
        if (inBanner) return
        inBanner = true
        try {
            action(banner)
        } finally {
            inBanner = false
        }
    }

    /**
     * The composer's state is saved along with the fragment's, for init to read back in
     * onCreateView.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        msgSendVc.onSaveInstanceState(outState)
    }

    /**
     * The header drops its views and the banner is cleared and set to null, so withBanner calls
     * after this point do nothing.
     */
    override fun onDestroyView() {
        header.detachView()
        banner?.clearViews()
        banner = null
        super.onDestroyView()
    }

    /**
     * The header and the sender were never passed to registerComponent; they are released here.
     */
    override fun onDestroy() {
        header.release()
        msgSend.release()
        super.onDestroy()
    }

    private fun onEvent(event: Event) {
        eventConsumer.accept(event)
        // The sticker bar is hidden as soon as the list holds any message, so stickers are offered
        // only in an empty chat.
        if (msgList.stateHistory.history.list.isNotEmpty()) stickerBar?.hide()
        // The edited message is saved (MsgEditViaBgCmd's update): the header's editing face closes.
        if (event is OnMsgUpdateEvent && event.changerTag == "MsgEditViaBgCmd" && editedMsgLocalId != 0 &&
            event.msgIds.get(dialogId)?.contains(editedMsgLocalId) == true) {
            // Reached only when the update carries the changer tag MsgEditViaBgCmd, an edit is in
            // progress, and this dialog's changed ids include the edited message; for example,
            // editing local id 42 and receiving an update listing 42 for this dialog gets here.
            header.onEditCancelled()
        }
    }

    /** The local id of the message being edited in the composer; 0 when none is. */
    private var editedMsgLocalId = 0

    /** "Edit" on the user's own message: its text goes into the composer, the header shows the editing face. */
    override fun onEdit(msg: MsgFromUser) {
        // Keeping the local id is what lets onEvent recognise the save and lets onEditFinished
        // know that an edit is open.
        editedMsgLocalId = msg.localId
        msgSendVc.setEditedMsg(msg)
        msgSendVc.showKeyboard()
        header.showEdit()
    }

    /** The dialog changed in the engine (EventConsumer): the composer follows (the header follows the engine itself). */
    fun onDialogUpdate(dialog: Dialog) {
        // Stores the dialog for the callbacks that read the field, hands its theme to the binder,
        // and passes the dialog to the composer.
        this.dialog = dialog
        themeBinder.setTheme(dialog.theme)
        msgSendVc.setDialog(dialog)
    }

    /** The list is loaded anew (EventConsumer: the cache was dropped, a send failed). */
    fun reload(source: Source) {
        msgList.reload()
    }

    private fun showError(e: Throwable) {
        // Falls back to the exception's class name when it has no message; nothing is shown once
        // the fragment has no context.
        context?.let { Toast.makeText(it, e.message ?: e.javaClass.simpleName, Toast.LENGTH_SHORT).show() }
    }

    // MsgListComponent.Callback

    override fun onDialogLoaded(dialog: Dialog, profiles: ProfilesInfo) {
        // Stored so later callbacks, such as the pinned-message opener, use the loaded profiles.
        this.profiles = profiles
        // An empty history at load time means a chat with no messages yet, so the sticker bar is
        // offered.
        if (msgList.stateHistory.history.list.isEmpty()) showStickerBar()
        // Goes through onDialogUpdate so the field, the theme and the composer update the same way
        // as for engine updates.
        onDialogUpdate(dialog)
        header.setDialog(DialogExt(dialog, profiles))
        pinnedMsg.setDialog(DialogExt(dialog, profiles))
        businessNotify.setDialog(DialogExt(dialog, profiles))
        botKeyboard.setDialog(dialog)
        (view as? ViewGroup)?.let { msgRequest.bind(it, DialogExt(dialog, profiles)) }
    }

    override fun onReply(msg: Msg) {
        msgSendVc.setMsg(msg)
        msgSendVc.showKeyboard()
    }

    /** A button of a bot's keyboard or card in a message: its text (and payload) is sent as the bot's keyboard sends. */
    override fun onSendSource(kind: MsgSendSource.Kind) {
        // Only keyboard sources with a text button send; anything else is ignored.
        val keyboard = kind as? MsgSendSource.Keyboard ?: return
        val text = (keyboard.button as? BotButton.Text)?.text ?: return
        // Sent as MsgBotButton, keeping the button and its action source, whereas the bot
        // keyboard's own listener passes its source unchanged.
        msgSend.sendMsg(dialogId, text, "", emptyList(), null, MsgSendSource.MsgBotButton(keyboard.button, keyboard.actionSource),
            IntArraySet(), MsgSendConfig.default)
    }

    override fun onForward(msgs: List<Msg>) {
        // The chosen messages travel as a bundle of their ids into the dialog selection.
        val launcher = ActivityLaunchers.from(this)
        ImUiModuleHolder.get().navigation.selectDialog(launcher, ImUiModuleHolder.get().navigation.buildMsgIdsBundle(msgs))
    }

    /** The sticker bar shows once the user's packs are loaded (they are loaded the first time). */
    private fun showStickerBar() {
        if (Stickers.isEnabled()) {
            stickerBar?.show()
            return
        }
        // After the refresh the history is checked again, since a message may have arrived in the
        // meantime; a refresh error becomes a toast.
        addDisposable(
            Stickers.refresh()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ if (msgList.stateHistory.history.list.isEmpty()) stickerBar?.show() }, { showError(it) }),
            this
        )
    }

    private fun sendSticker(sticker: AttachSticker) {
        // The bar is hidden first; the sticker then goes as the only attachment of a message with
        // empty text.
        stickerBar?.hide()
        msgSend.sendMsg(dialogId, "", "", listOf(sticker), null, MsgSendSource.Default, IntArraySet(), MsgSendConfig.default)
    }

    /** What the picker sends: its attachments (a place) with the caption, as a message of this chat. */
    private inner class PickerCallback : PickerComponent.Callback {
        /**
         * Read live from the composer on each access.
         */
        override val caption: CharSequence get() = msgSendVc.getText()

        override fun sendAttaches(caption: CharSequence, attaches: List<Attach>, title: String?, sendAs: MsgSendSource) {
            // toString keeps only the caption's characters, not its spans.
            msgSend.sendMsg(dialogId, caption.toString(), "", attaches, null, sendAs, IntArraySet(), MsgSendConfig.default)
        }
    }

    /** A voice message recorded is sent as the message's attachment. */
    private inner class RecordListener : AudioRecordComponent.Listener {
        override fun onStop(hide: Boolean) {}
        override fun onAttachReady(attach: AttachAudioMsg) {}
        override fun sendRecordingProgress() {}
        override fun onCancel() {}
        override fun onShow() {}
        override fun onHide() {}
        override fun canRecord(): Boolean = true

        /**
         * Sends the recording as the only attachment of a message with no text.
         */
        override fun onSend(audioAttach: AttachAudioMsg) {
            msgSend.sendMsg(dialogId, "", "", listOf(audioAttach), null, MsgSendSource.Default, IntArraySet(), MsgSendConfig.default)
        }

        override fun onSendWithView(audioAttach: AttachAudioMsg, sendView: View) {
            // The attachment is sent before the recorder is stopped.
            onSend(audioAttach)
            audioRecord.stopAll()
        }
    }

    /** The bar shows while the dialog has one; a link button opens its link. */
    private inner class BarCallback : DialogBarComponentCallback {
        override fun onButtonClick(id: String) {
            // The id is looked up in the bar the component currently holds; an unknown id does
            // nothing.
            val button = bar.conversationBar?.buttons?.firstOrNull { it.id == id } ?: return
            // Only link buttons act here, and the button's value is opened as the link.
            if (button.type == ConversationBar.ButtonType.LINK) context?.let { ImBridge.instance().links().openLink(it, button.value) }
        }

        /**
         * Initialisation and later updates share one path.
         */
        override fun onBarInitialized(bar: ConversationBar?) = onBarUpdated(bar)

        override fun onBarUpdated(bar: ConversationBar?) {
            withBanner { if (bar != null) it.showBar(false) else it.setBarVisible(false) }
        }
    }

    /** The selected messages: the header shows what may be done with them. */
    override fun onSelectionChanged(msgs: List<Msg>) {
        header.setMessages(msgs)
    }

    /** What the header asks of the chat (its settings and screens the controller opens through the app's navigation). */
    private inner class HeaderCallback : DialogHeaderCallback {
        override fun onDialogClick(dialogExt: DialogExt) {
            // A dialog tap from the header updates the fragment's dialog only when the ext carries
            // one.
            dialogExt.dialog?.let { onDialogUpdate(it) }
        }

        /** The selection ended in the header (closed, or an action done): the list's ends too. */
        override fun onEmptyMessages() {
            msgList.clearSelection()
        }

        /** "Reply" over a selected message. */
        override fun onMessageClick(msg: Msg) {
            onReply(msg)
            msgList.clearSelection()
        }

        /** The editing face closed (cancelled, or the message saved): the composer leaves the message. */
        override fun onEditFinished() {
            // Returns at once when no edit is open, so a stray call does not clear the composer's
            // input.
            if (editedMsgLocalId == 0) return
            editedMsgLocalId = 0
            msgSendVc.setEditedMsg(null)
            // Both the edited message and the typed text go, leaving an empty composer.
            msgSendVc.clearInput()
        }

        override fun onTitleTapped() {}
        override fun onMembersClick(membersExt: DialogMembersListExt) {}
    }

    companion object {
        private const val MSG_LIMIT = 50
        /** The messages of a page up. */
        private const val LOAD_LIMIT = 50
        /**
         * The request code the composer receives with the arguments in onCreateView.
         */
        private const val REQUEST_CODE_MSG_SEND = 1
    }
}
