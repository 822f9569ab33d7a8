package com.vk.im.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import com.vk.im.engine.ImEngine
import com.vk.im.engine.ImEngineHolder
import com.vk.im.engine.events.Event
import com.vk.im.engine.events.OnTypingBeginEvent
import com.vk.im.engine.events.OnTypingEndEvent
import com.vk.im.engine.models.ProfilesInfo
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.dialogs.DialogExt
import com.vk.im.engine.models.messages.Msg
import com.vk.im.ui.ImUiModule1
import com.vk.im.ui.R
import com.vk.im.ui.bridges.ImBridge
import com.vk.im.ui.components.msg_list.MsgListComponent
import com.vk.im.ui.components.msg_list.MsgListOpenAtUnreadMode
import com.vk.im.ui.components.msg_list.MsgListOpenMode
import com.vk.im.ui.components.msg_send.MsgSendComponent
import com.vk.im.ui.components.msg_send.MsgSendVc
import com.vk.im.ui.components.viewcontrollers.dialog_header.info.SubtitleFormatter
import com.vk.im.ui.components.viewcontrollers.dialog_header.info.TitleFormatter
import com.vk.im.ui.q.h.f.IMsgSendVc
import com.vk.navigation.ActivityLaunchers
import com.vk.navigation.NavigatorKeys
import com.vk.navigation.markers.FragmentWithoutBottomMenuBar
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * The chat (opened through [ChatFragmentBuilder]): its header with the dialog's name and its
 * status (online, or who types), the message list ([MsgListComponent]) and the composer (the
 * [IMsgSendVc] that the app hands out, sending through [MsgSendComponent]). A message's "reply"
 * puts it in the composer; "forward" lets the user pick the dialog to forward it to.
 */
class ChatFragment : ImFragment(), FragmentWithoutBottomMenuBar, MsgListComponent.Callback {

    private val engine: ImEngine get() = ImEngineHolder.engine
    private var dialogId = 0
    private var dialog: Dialog? = null
    private var profiles = ProfilesInfo()
    private var typing = false

    private lateinit var msgList: MsgListComponent
    private lateinit var msgSend: MsgSendComponent
    private lateinit var msgSendVc: IMsgSendVc
    private lateinit var eventConsumer: EventConsumer
    private var titleView: TextView? = null
    private var subtitleView: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments ?: Bundle()
        val dialogExt: DialogExt? = args.getParcelable(NavigatorKeys.DIALOG_EXT)
        dialogId = args.getInt(NavigatorKeys.DIALOG_ID, dialogExt?.dialog?.id ?: 0)
        val dialog = dialogExt?.dialog ?: Dialog().also { it.id = dialogId }
        this.dialog = dialog
        dialogExt?.profilesInfo?.let { profiles = it }
        val openMode = MsgListOpenMode.decode(
            args.getLong(NavigatorKeys.MSG_LIST_OPEN_MODE_ENCODED, MsgListOpenAtUnreadMode.encode())
        )

        val launcher = ActivityLaunchers.from(this)
        msgList = MsgListComponent(engine, ImBridge.instance(), dialog, openMode, MSG_LIMIT)
        eventConsumer = EventConsumer(dialogId, this)
        msgList.callback = this
        registerComponent(msgList, this)
        msgList.create(savedInstanceState)

        msgSend = MsgSendComponent(engine, launcher)
        msgSend.onError = { showError(it) }
        msgSendVc = MsgSendVc()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.vkim_chat, container, false)
        titleView = view.findViewById(R.id.vkim_chat_title)
        subtitleView = view.findViewById(R.id.vkim_chat_subtitle)
        val listContainer = view.findViewById<ViewGroup>(R.id.vkim_chat_msg_list)
        listContainer.addView(msgList.createView(listContainer, savedInstanceState))

        msgSendVc.init(msgSend, view.findViewById(R.id.vkim_msg_send), savedInstanceState)
        msgSendVc.setDialog(dialog)
        if (savedInstanceState == null) {
            arguments?.let { msgSendVc.setArguments(REQUEST_CODE_MSG_SEND, it) }
        }
        updateHeader()

        addDisposable(
            engine.observeEvents()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { onEvent(it) },
            this
        )
        return view
    }

    override fun onResume() {
        super.onResume()
        msgSendVc.onResume()
    }

    override fun onPause() {
        msgSendVc.onPause()
        super.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        msgSendVc.onSaveInstanceState(outState)
    }

    override fun onDestroyView() {
        titleView = null
        subtitleView = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        msgSend.release()
        super.onDestroy()
    }

    private fun onEvent(event: Event) {
        eventConsumer.accept(event)
        when (event) {
            is OnTypingBeginEvent -> if (event.dialogId == dialogId) setTyping(true)
            is OnTypingEndEvent -> if (event.dialogId == dialogId) setTyping(false)
        }
    }

    /** The dialog changed in the engine (EventConsumer): the header and the composer follow. */
    fun onDialogUpdate(dialog: Dialog) {
        this.dialog = dialog
        msgSendVc.setDialog(dialog)
        updateHeader()
    }

    /** The list is loaded anew (EventConsumer: the cache was dropped, a send failed). */
    fun reload(source: Source) {
        msgList.reload()
    }

    private fun setTyping(typing: Boolean) {
        this.typing = typing
        updateHeader()
    }

    private fun updateHeader() {
        val context = context ?: return
        val dialog = dialog ?: return
        val info = profiles.toSimpleInfo()
        titleView?.text = TitleFormatter(context).formatTitle(dialog, info)
        subtitleView?.text = if (typing) {
            context.getString(R.string.vkim_typing_default)
        } else {
            SubtitleFormatter(context).formatSubtitle(dialog, info)
        }
    }

    private fun showError(e: Throwable) {
        context?.let { Toast.makeText(it, e.message ?: e.javaClass.simpleName, Toast.LENGTH_SHORT).show() }
    }

    // MsgListComponent.Callback

    override fun onDialogLoaded(dialog: Dialog, profiles: ProfilesInfo) {
        this.profiles = profiles
        onDialogUpdate(dialog)
    }

    override fun onReply(msg: Msg) {
        msgSendVc.setMsg(msg)
        msgSendVc.showKeyboard()
    }

    override fun onForward(msgs: List<Msg>) {
        val launcher = ActivityLaunchers.from(this)
        ImUiModule1.get().navigation.selectDialog(launcher, ImUiModule1.get().navigation.buildMsgIdsBundle(msgs))
    }

    companion object {
        private const val MSG_LIMIT = 50
        private const val REQUEST_CODE_MSG_SEND = 1
    }
}
