/*
 * Shows a one-to-one money request as a snippet view. The title is the requested amount, and the
 * button label depends on the current member. create inflates the snippet and passes it to the
 * constructor, so inflateView returns that same view, and init sets the click listener once. When
 * the bubble colours change, applySnippetColors applies them to the snippet.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.UiThread
import com.vk.core.extensions.setClickListener
import com.vk.im.engine.models.attaches.AttachMoneyRequest
import com.vk.im.engine.models.dialogs.BubbleColors
import com.vk.im.ui.R
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBase
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBindArgs
import com.vk.im.ui.views.msg.MsgPartSnippetView

@UiThread
class MsgPartMoneyRequestPersonalHolder(
    private val snippetView: MsgPartSnippetView
) : MsgPartHolderBase<AttachMoneyRequest>() {

    init {
        // The listener uses force-unwrapped msg and attach, so it relies on the holder being bound
        // before a tap.
        snippetView.setClickListener(View.OnClickListener {
            val callback = adapterCallback
            callback?.onNestedAttachClick(msg!!, nestedMsg, attach!!)
        })
    }

    override fun inflateView(inflater: LayoutInflater, parent: ViewGroup): View {
        return snippetView
    }

    /**
     * Colour changes go straight to the snippet, without going through onBind.
     */
    override fun onBubbleColorsChanged(colors: BubbleColors) {
        applySnippetColors(snippetView, colors)
    }

    override fun onBind(args: MsgPartHolderBindArgs) {
        val dialogId = msg!!.dialogId
        val request = attach!!.request
        val currentMember = args.currentMember

        // Owner is checked first, then whether sending is allowed; if neither holds, the button
        // gets the about label.
        val buttonTextRes = when {
            request.isOwner(currentMember) -> R.string.vkim_money_request_btn_history
            request.isActionAllowed(dialogId, currentMember) -> R.string.vkim_money_request_btn_send
            else -> R.string.vkim_money_request_btn_about
        }

        snippetView.setTitle(request.amount.text, 1)
        snippetView.setButtonText(snippetView.context.getString(buttonTextRes))

        bindTimeView(args, snippetView)
    }

    companion object {
        fun create(inflater: LayoutInflater, parent: ViewGroup): MsgPartMoneyRequestPersonalHolder {
            // The cast requires the layout's root view to be a MsgPartSnippetView; otherwise
            // create throws.
            val snippetView = inflater.inflate(R.layout.vkim_msg_part_money_request_personal, parent, false) as MsgPartSnippetView
            return MsgPartMoneyRequestPersonalHolder(snippetView)
        }
    }
}
