/*
 * Binds the chat settings header (avatar, editable title, notification switch, pinned message,
 * invite link and action rows) from a ChatHeaderItem, and forwards user actions to
 * AdapterCallback. The init block wires each view to its callback once; bind then sets texts,
 * visibility and row titles, choosing channel or chat strings with dialog.isChannel(). Title edits
 * go through dispatchTitle, which compares the trimmed text with the title saved by the last bind
 * and reports a change only while the field has focus. bind keeps the user's caret across rebinds
 * and detaches the switch listener while setting its state, so bind's own update does not reach
 * the callback.
 */
package com.vk.im.ui.components.chat_settings.vc

import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.UiThread
import com.vk.core.extensions.notNullNotEmpty
import com.vk.core.network.TimeProvider
import com.vk.core.util.TextWatcherAdapter
import com.vk.extensions.onClick
import com.vk.extensions.setVisible
import com.vk.im.ui.R
import com.vk.im.ui.formatters.DisplayNameFormatter
import com.vk.im.ui.formatters.MsgShortContentFormatter
import com.vk.im.ui.views.avatars.AvatarView
import com.vk.im.ui.views.settings.LabelSettingsView
import com.vk.im.ui.views.settings.SwitchSettingsView

/**
 * Must run on the main thread; init registers listeners once, while bind may run many times on the
 * same instance, so per-bind state lives in title and firstBind.
 */
@UiThread
class VhHeader(val callback: AdapterCallback, parent: ViewGroup) : VhBase<ListItems.ChatHeaderItem>(R.layout.vkim_chat_settings_header, parent) {
    private val avatarView: AvatarView
    private val titleView: EditText
    private val notificationsView: SwitchSettingsView
    private val attachesView: View
    private val searchView: View
    private val pinnedView: View
    private val pinnedMsgSenderView: TextView
    private val pinnedMsgContentView: TextView
    private val linkView: LabelSettingsView
    private val ownerView: View
    private val clearBtn: View
    private val returnBtn: LabelSettingsView
    private val leaveBtn: LabelSettingsView
    private val casperInfoView: View
    /**
     * A single listener instance, reused; bind detaches and reattaches it around each programmatic
     * setChecked.
     */
    private val checkListener = CheckListener()

    private val createCasperBtn: LabelSettingsView
    private val displayNameFormatter: DisplayNameFormatter = DisplayNameFormatter()
    private val msgShortContentFormatter = MsgShortContentFormatter(parent.context)

    /**
     * Settings title from the latest bind, the baseline dispatchTitle compares edits against; null
     * until the first bind.
     */
    private var title: String? = null

    /**
     * Stays true until the first bind with an editable title, which puts the caret at the end and
     * clears focus instead of restoring a position.
     */
    private var firstBind = true

    init {
        with(itemView) {
            avatarView = findViewById(R.id.avatar)
            titleView = findViewById(R.id.title)
            notificationsView = findViewById(R.id.notifications)
            attachesView = findViewById(R.id.attaches)
            searchView = findViewById(R.id.search)
            pinnedView = findViewById(R.id.pinned)
            pinnedMsgSenderView = findViewById(R.id.pinned_msg_sender)
            pinnedMsgContentView = findViewById(R.id.pinned_msg_content)
            linkView = findViewById(R.id.link)
            ownerView = findViewById(R.id.owner)
            clearBtn = findViewById(R.id.clear_history)
            returnBtn = findViewById(R.id.return_btn)
            leaveBtn = findViewById(R.id.leave_btn)
            casperInfoView = findViewById(R.id.casper_info)

            createCasperBtn = findViewById(R.id.create_casper)
        }

        avatarView.onClick { callback.onAvatarClick() }
        // setText in bind also fires this watcher, so a rebind reports onTitleChanged or
        // onTitleNotChanged as well, depending on focus.
        titleView.addTextChangedListener(object : TextWatcherAdapter() {
            override fun onTextChanged(sequence: CharSequence, start: Int, before: Int, count: Int) {
                dispatchTitle(text = sequence.trimText(), hasFocus = titleView.hasFocus())
            }
        })
        // Losing focus always reports onTitleNotChanged, since dispatchTitle needs hasFocus true
        // to report a change.
        titleView.setOnFocusChangeListener { _, hasFocus ->
            dispatchTitle(text = titleView.text.trimText(), hasFocus = hasFocus)
        }
        // Returns true for every action, consuming it; only IME_ACTION_DONE submits the trimmed
        // title.
        titleView.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                callback.onTitleSubmit(titleView.text.trimText())
            }
            true
        }
        attachesView.onClick { callback.onAttachesClick() }
        searchView.onClick { callback.onSearchClick() }
        pinnedView.onClick { callback.onPinnedMsgClick() }
        linkView.onClick { callback.onLinkClick() }
        ownerView.onClick { callback.onOwnerClick() }
        clearBtn.onClick { callback.onClearHistoryClick() }
        returnBtn.onClick { callback.onReturnClick() }
        leaveBtn.onClick { callback.onLeaveClick() }
    }

    override fun bind(item: ListItems.ChatHeaderItem) {
        val dialog = item.dialog
        val info = item.info
        val customTitle = item.customTitle
        // bind requires chatSettings to be present; the !! throws otherwise.
        val settings = dialog.chatSettings!!

        val res = itemView.resources

        // Assigned before setText so the watcher fired by setText compares against this bind's
        // title rather than the previous one.
        title = settings.title
        casperInfoView.setVisible(dialog.shouldShowCasperInfo())
        avatarView.bind(dialog, info.toSimpleInfo())
        avatarView.isEnabled = settings.canChangeInfo

        val newTitle = customTitle ?: settings.title
        val cursorPosition = titleView.selectionStart
        // The old caret is clamped to the new length, e.g. a caret at 10 with the new title "Team"
        // gives 4.
        val restoredCursorPosition = Math.min(cursorPosition, newTitle.length)
        titleView.setText(newTitle)
        titleView.isEnabled = settings.canChangeInfo

        // setText may move the caret; put it back where the user had it
        val cursorChanged = cursorPosition != titleView.selectionStart

        // Caret handling applies only to an editable title. The first bind moves the caret to the
        // end and drops focus; later binds restore the clamped position only if setText moved it.
        if ((cursorChanged || firstBind) && settings.canChangeInfo) {
            if (firstBind) {
                firstBind = false
                titleView.setSelection(titleView.length())
                titleView.clearFocus()
            } else {
                titleView.setSelection(restoredCursorPosition)
            }
        }

        attachesView.setVisible(dialog.canShowAttaches())
        // Evaluated at TimeProvider's current time on each bind.
        val notificationsEnabled = dialog.isNotificationsEnabled(TimeProvider.currentTime())

        // Removing the listener keeps this programmatic setChecked from posting
        // onNotificationsChanged.
        notificationsView.setOnCheckListener(null)
        notificationsView.setChecked(notificationsEnabled)
        notificationsView.setOnCheckListener(checkListener)

        val pinnedMsg = dialog.pinnedMsg
        // Without a pinned message the whole row is hidden, and its two texts keep whatever an
        // earlier bind set.
        if (pinnedMsg != null) {
            pinnedView.setVisible(true)
            pinnedMsgSenderView.text = displayNameFormatter.formatMember(pinnedMsg.from, info)
            pinnedMsgContentView.text = msgShortContentFormatter.format(pinnedMsg)
        } else {
            pinnedView.setVisible(false)
        }

        notificationsView.setVisible(dialog.chatSettings?.isMember == true)

        ownerView.setVisible(dialog.isChannel())

        val linkTitle = if (dialog.isChannel())
            context.getString(R.string.vkim_channel_invite_link)
        else
            context.getString(R.string.vkim_chat_invite_link)
        linkView.setTitle(linkTitle)
        // The link row shows for every channel, and for a chat only when the user can promote
        // users.
        linkView.setVisible(dialog.isChannel() || settings.canPromoteUsers)

        val returnTitle = if (dialog.isChannel())
            context.getString(R.string.vkim_channel_settings_return)
        else
            context.getString(R.string.vkim_chat_settings_members_return)
        returnBtn.setTitle(returnTitle)
        returnBtn.setVisible(dialog.chatSettings?.isLeftNotKicked == true)

        val leaveTitle = if (dialog.isChannel())
            context.getString(R.string.vkim_channel_settings_leave)
        else
            context.getString(R.string.vkim_chat_settings_members_leave)
        leaveBtn.setTitle(leaveTitle)
        leaveBtn.setVisible(dialog.chatSettings?.isJoined == true)

        // An existing casper link makes the button always visible and open that chat; otherwise it
        // offers creation and shows only if item.allowCreateCasperChat is true.
        if (settings.casperChatLink.notNullNotEmpty()) {
            createCasperBtn.setVisible(true)
            createCasperBtn.setTitle(res.getString(R.string.vkim_chat_settings_open_casper_chat))
            createCasperBtn.onClick { callback.onOpenCasperChatClick(settings.casperChatLink) }

        } else {
            createCasperBtn.setVisible(item.allowCreateCasperChat)
            createCasperBtn.setTitle(res.getString(R.string.vkim_chat_settings_create_casper_chat))
            createCasperBtn.onClick { callback.onCreateCasperChatClick() }
        }
    }

    /**
     * Delays onNotificationsChanged by the platform's medium animation duration, posted on
     * itemView; fromUser is ignored, relying on bind to detach the listener.
     */
    private inner class CheckListener : SwitchSettingsView.OnCheckListener {

        override fun onCheckChanged(view: SwitchSettingsView, checked: Boolean, fromUser: Boolean) {
            val time = context.resources.getInteger(android.R.integer.config_mediumAnimTime).toLong()
            itemView.postDelayed({ callback.onNotificationsChanged(checked) }, time)
        }
    }

    /**
     * Drops surrounding whitespace, so "  Team " and "Team" count as the same title.
     */
    private fun CharSequence.trimText(): String {
        return toString().trim()
    }

    /**
     * E.g. with title "Team", text "Team 2" while focused gives onTitleChanged("Team 2"); the same
     * text unfocused, or "Team" while focused, gives onTitleNotChanged.
     */
    private fun dispatchTitle(text: String, hasFocus: Boolean) {
        if (title != text && hasFocus) {
            callback.onTitleChanged(text)
        } else {
            callback.onTitleNotChanged()
        }
    }
}
