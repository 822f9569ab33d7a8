/*
 * Keeps the composer's state (reply, forwarded ids, attachments, edited message, typing flag)
 * beside the views that init binds, and redraws them all through updateViews after each change. A
 * click on the send button goes to onSendClicked, which needs both a callback and a dialog. It
 * builds the text with mention markup, then either edits the message through the callback or sends
 * it and clears the input. Text changes drive the typing flag and the send button. saveDraft and
 * restoreState carry only the text and the forwarded ids across a restart.
 */
package com.vk.im.ui.components.msg_send

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.im.engine.commands.messages.MsgSendConfig
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.engine.models.messages.MsgSendSource
import com.vk.im.engine.utils.collection.IntArraySet
import com.vk.im.ui.R
import com.vk.im.ui.components.dialogs_list.formatters.MentionsFormatter
import com.vk.im.ui.q.h.f.IMsgSendVc
import com.vk.im.ui.q.h.f.MsgSendVcCallback
import com.vk.im.ui.utils.SoftKeyboardUtils
import com.vk.navigation.NavigatorKeys

/**
 * The chat's composer (the [IMsgSendVc] the app hands out through ImMsgSendBridge): a text field, the send
 * button and a strip above them that names the message replied to or the messages to forward.
 * Sending hands the text, the attachments, the reply and the forwarded messages to the
 * [MsgSendVcCallback]; a composer with nothing in it sends nothing. While a message is edited, the
 * send button saves the edit instead.
 */
class MsgSendVc : IMsgSendVc {

    private var callback: MsgSendVcCallback? = null
    private var input: EditText? = null
    private var sendButton: View? = null
    private var quoteView: View? = null
    private var quoteText: TextView? = null

    /**
     * Needed for both sending and typing: without it, onSendClicked and setTyping do nothing.
     */
    private var dialog: Dialog? = null
    private var replyMsg: Msg? = null
    private var editedMsg: MsgFromUser? = null
    private val fwdIds = IntArraySet()
    private val attaches = ArrayList<Attach>()
    private var sourceListener: MsgSendSource.SourceListener? = null
    /**
     * The last typing state reported, so the callback hears only about changes.
     */
    private var typing = false

    override fun init(callback: MsgSendVcCallback, view: View, savedInstanceState: Bundle?) {
        this.callback = callback
        input = view.findViewById(R.id.vkim_msg_send_text)
        sendButton = view.findViewById(R.id.vkim_msg_send_button)
        quoteView = view.findViewById(R.id.vkim_msg_send_quote)
        quoteText = view.findViewById(R.id.vkim_msg_send_quote_text)
        view.findViewById<View>(R.id.vkim_msg_send_quote_close).setOnClickListener { clearQuote() }
        sendButton?.setOnClickListener { onSendClicked() }
        input?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) = onTextChanged()
        })
        // The restore runs before the final updateViews, so the quote strip and the send button
        // reflect the restored forwards and text.
        savedInstanceState?.let { restoreState(it) }
        updateViews()
    }

    /**
     * Blank text alone doesn't send. Forwards count only outside editing: an edit with blank text,
     * no attachments and two forwarded ids cannot be saved.
     */
    override fun canSend(): Boolean =
        !getText().isBlank() || hasAttachments() || (editedMsg == null && fwdIds.size() > 0)

    override fun hasAttachments(): Boolean = attaches.isNotEmpty()

    override fun getText(): String = input?.text?.toString() ?: ""

    override fun setDialog(dialog: Dialog?) {
        this.dialog = dialog
    }

    /** The message the next one replies to; null drops the reply. */
    override fun setMsg(msg: Msg?) {
        replyMsg = msg
        updateViews()
    }

    /** Puts the message's text and attachments into the field to be edited; null ends editing. */
    override fun setEditedMsg(srcMsg: MsgFromUser?) {
        editedMsg = srcMsg
        // Attachments are replaced by the edited message's own; ending the edit with null clears
        // them but leaves the text in the field.
        attaches.clear()
        if (srcMsg != null) {
            attaches.addAll(srcMsg.attachList)
            input?.setText(srcMsg.body)
        }
        updateViews()
    }

    /** The messages (by their ids on the server) to forward with the next message. */
    override fun setSelectedIds(selectedIds: Set<Int>) {
        fwdIds.clear()
        selectedIds.forEach { fwdIds.add(it) }
        updateViews()
    }

    override fun setSourceListener(impl: MsgSendSource.SourceListener?) {
        sourceListener = impl
    }

    override fun applyTheme(theme: VKThemeHelper) {}

    override fun hideKeyboard() {
        SoftKeyboardUtils.hideKeyboardFor(input)
    }

    override fun showKeyboard() {
        val input = input ?: return
        input.requestFocus()
        val imm = input.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(input, 0)
    }

    override fun saveDraft(output: Bundle) {
        output.putString(KEY_TEXT, getText())
        // The reply and the attachments are not saved; the forward ids go under the same key that
        // setArguments and restoreState read.
        output.putIntegerArrayList(NavigatorKeys.FWD_IDS, ArrayList(fwdIds.toList()))
    }

    override fun clearInput() {
        // Setting empty text fires the text watcher, which reports typing as false and redraws;
        // clearQuote then drops the reply and the forwards.
        input?.setText("")
        attaches.clear()
        clearQuote()
    }

    override fun removeMsgAt(position: Int) {
        // The position indexes the set's toList order; an index out of range changes nothing.
        val id = fwdIds.toList().getOrNull(position) ?: return
        fwdIds.remove(id)
        updateViews()
    }

    override fun removeAttach(position: Int) {
        if (position in attaches.indices) {
            attaches.removeAt(position)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

    override fun restoreState(savedInstanceState: Bundle) {
        savedInstanceState.getString(KEY_TEXT)?.let { input?.setText(it) }
        savedInstanceState.getIntegerArrayList(NavigatorKeys.FWD_IDS)?.let { setSelectedIds(it.toSet()) }
    }

    override fun onPause() = setTyping(false)

    override fun onResume() {}

    override fun onSaveInstanceState(outState: Bundle) = saveDraft(outState)

    override fun onStart() {}

    override fun onStop() {}

    override fun onSendClicked() {
        val callback = callback ?: return
        val dialog = dialog ?: return
        if (!canSend()) {
            return
        }
        // Mentions picked from the list are spans in the text; they go as [id..|name] markup.
        val text = input?.text?.let { MentionsFormatter.toMentionMarkup(it) }.orEmpty().trim()
        val edited = editedMsg
        // An edit changes the message object itself and clears the input only once the edit
        // succeeds, so after a failure the text stays for another try.
        if (edited != null) {
            edited.body = text
            edited.attachList = ArrayList(attaches)
            callback.editMsg(edited) {
                editedMsg = null
                clearInput()
            }
            return
        }
        // A new ArrayList of the attachments is handed over because clearInput empties this list
        // right after; the reply and forwards come from the current quote.
        callback.sendMsg(
            dialog.id, text, "", ArrayList(attaches), replyMsg?.vkId, MsgSendSource.Default,
            fwdIds.copy(), MsgSendConfig.default
        )
        clearInput()
    }

    /** Takes the messages to forward from the screen's arguments (NavigatorKeys.FWD_IDS). */
    override fun setArguments(requestCode: Int, arguments: Bundle) {
        arguments.getIntegerArrayList(NavigatorKeys.FWD_IDS)?.let { setSelectedIds(it.toSet()) }
        // An empty text is skipped, so it does not wipe a text already in the field.
        arguments.getString(NavigatorKeys.TEXT)?.let { if (it.isNotEmpty()) input?.setText(it) }
    }

    private fun onTextChanged() {
        // Any non-empty text, even spaces, counts as typing.
        setTyping(getText().isNotEmpty())
        updateViews()
    }

    private fun setTyping(typing: Boolean) {
        // Without a dialog nothing is reported, and the flag stays as it was.
        val dialog = dialog ?: return
        if (this.typing != typing) {
            this.typing = typing
            callback?.setTyping(dialog.id, typing)
        }
    }

    private fun clearQuote() {
        replyMsg = null
        fwdIds.clear()
        updateViews()
    }

    private fun updateViews() {
        // Nothing is drawn before init binds the views.
        val context = quoteView?.context ?: return
        val reply = replyMsg
        // A reply outranks forwards: with a reply and three forwards set, only the reply line
        // shows. A reply that isn't a MsgFromUser shows the line with an empty body. With only
        // forwards set, 3 ids give the plural string for 3.
        val quote: String? = when {
            reply is MsgFromUser -> context.getString(R.string.vkim_msg_send_reply_to, reply.body)
            reply != null -> context.getString(R.string.vkim_msg_send_reply_to, "")
            fwdIds.size() > 0 -> context.resources.getQuantityString(R.plurals.vkim_msg_send_forward, fwdIds.size(), fwdIds.size())
            else -> null
        }
        quoteView?.visibility = if (quote != null) View.VISIBLE else View.GONE
        quoteText?.text = quote
        sendButton?.isEnabled = canSend()
    }

    companion object {
        private const val KEY_TEXT = "msg_send_text"
    }
}
