/*
 * Inflates the header info layout and fills it on each bind. The owner sets callback, and a tap
 * anywhere on the view reports onInfoClick.
 */
package com.vk.im.ui.components.viewcontrollers.dialog_header.info

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.UiThread
import com.vk.im.engine.models.ProfilesSimpleInfo
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.typing.MsgComposing
import com.vk.im.ui.R
import com.vk.im.ui.components.common.DialogAction
import com.vk.im.ui.components.common.NotifyIdUtils
import com.vk.im.ui.formatters.ComposingFormatter

/**
 * The chat header's info view: the dialog's name, and under it who types there, or else the
 * dialog's status line (online, members).
 */
@UiThread
class DialogHeaderInfoVc(inflater: LayoutInflater, parent: ViewGroup?) {
    private val context = inflater.context
    val view: View = inflater.inflate(R.layout.vkim_dialog_header_info, parent, false)
    private val titleView: TextView = view.findViewById(R.id.vkim_chat_title)
    private val subtitleView: TextView = view.findViewById(R.id.vkim_chat_subtitle)
    private val titleFormatter = TitleFormatter(context)
    private val subtitleFormatter = SubtitleFormatter(context)
    private val composingFormatter = ComposingFormatter(context)
    /**
     * Public so the owner can set it after construction; taps before that do nothing.
     */
    var callback: DialogHeaderInfoVcCallback? = null

    init {
        view.setOnClickListener { callback?.onInfoClick() }
    }

    fun bind(dialog: Dialog?, profiles: ProfilesSimpleInfo, composing: List<MsgComposing>) {
        // A null dialog leaves the previous texts as they were.
        if (dialog == null) return
        titleView.text = titleFormatter.formatTitle(dialog, profiles)
        // The typing formatter is asked only when someone is composing, and an empty result from
        // it still falls back to the status line. Example: an empty composing list gives "", so
        // the subtitle shows the dialog's status.
        val typing = if (composing.isEmpty()) "" else composingFormatter.getComposingText(composing, dialog, profiles)
        subtitleView.text = if (typing.isNotEmpty()) typing else subtitleFormatter.formatSubtitle(dialog, profiles)
    }

    /** A choice of the call menu, after the callback heard of it: the app places no calls, so nothing more is done here. */
    fun handleCallAction(action: DialogAction) {}

    fun showError(error: Throwable) {
        // Errors go to the shared notifier, not to this view.
        NotifyIdUtils.showError(error)
    }
}
