/*
 * Shows a money request made in a group chat: the transferred sum against the total, who has paid,
 * and a button whose label depends on the current member's role. create inflates the layout, and
 * the constructor looks up every child view, so inflateView just returns the view it was given.
 * onBind needs msg and attach to be set already; it also reads the profiles, the current member
 * and the message direction from the bind args. The members text uses one of two wordings: one for
 * when the current user has made a transfer, and one that names the first active user.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.annotation.UiThread
import com.vk.core.extensions.setClickListener
import com.vk.core.util.getAttrColor
import com.vk.im.engine.models.MemberType
import com.vk.im.engine.models.ProfilesSimpleInfo
import com.vk.im.engine.models.attaches.AttachMoneyRequest
import com.vk.im.engine.models.content.MoneyRequestChat
import com.vk.im.engine.models.users.UserNameCase
import com.vk.im.ui.R
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBase
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBindArgs
import com.vk.im.ui.formatters.MoneyRequestFormatter
import com.vk.im.ui.views.ProgressLineView
import com.vk.im.ui.views.avatars.StackAvatarView

@UiThread
class MsgPartMoneyRequestChatHolder(
    private val view: View
) : MsgPartHolderBase<AttachMoneyRequest>() {

    private val context = view.context
    private val progressTextView: TextView = view.findViewById(R.id.progress_text)
    private val progressLineView: ProgressLineView = view.findViewById(R.id.progress_line)
    private val membersLine: ViewGroup = view.findViewById(R.id.members_line)
    private val membersAvatarsView: StackAvatarView = view.findViewById(R.id.members_avatars)
    private val membersTextView: TextView = view.findViewById(R.id.members_text)
    private val emptyView: TextView = view.findViewById(R.id.empty)
    private val buttonView: Button = view.findViewById(R.id.button)
    private val timeView: TextView = view.findViewById(R.id.time)

    /**
     * The listener is set once at construction; it reports whichever msg and attach are bound at
     * the moment of the tap.
     */
    init {
        buttonView.setClickListener(View.OnClickListener {
            val adapterCallback = adapterCallback
            adapterCallback?.onNestedAttachClick(msg!!, nestedMsg, attach!!)
        })
    }

    override fun inflateView(inflater: LayoutInflater, parent: ViewGroup): View {
        return view
    }

    override fun onBind(args: MsgPartHolderBindArgs) {
        val dialogId = msg!!.dialogId
        val currentMember = args.currentMember
        // The cast assumes the request is a MoneyRequestChat; any other request type throws
        // ClassCastException.
        val request = attach!!.request as MoneyRequestChat
        val members = args.profiles
        val isIncoming = args.msg.isIncoming

        progressTextView.text = MoneyRequestFormatter.formatTransferredAmount(context, request)

        // The progress line and the members line show only when hasTransferred is true, and
        // emptyView shows only when it is false, so exactly one of the two states is visible. The
        // line's range is 0 to the total amount, and the transferred amount is its current value.
        progressLineView.visibility = if (request.hasTransferred) View.VISIBLE else View.GONE
        progressLineView.setMin(0)
        progressLineView.setMax(request.totalAmount.value)
        progressLineView.setProgress(request.transferredAmount.value)

        membersLine.visibility = if (request.hasTransferred) View.VISIBLE else View.GONE
        // The avatar stroke uses the bubble colour for the message's direction, so the avatars'
        // edge matches the bubble behind them.
        membersAvatarsView.setStrokeColor(if (isIncoming) incomingBubbleColor else outgoingBubbleColor)
        membersAvatarsView.bind(request.active, members)
        membersTextView.text = getMembersText(request, members)

        emptyView.visibility = if (!request.hasTransferred) View.VISIBLE else View.GONE

        // The checks run in order: an owner always gets the history label, even if isActionAllowed
        // would also return true for them.
        val btnTextRes = when {
            request.isOwner(currentMember) -> R.string.vkim_money_request_btn_history
            request.isActionAllowed(dialogId, currentMember) -> R.string.vkim_money_request_btn_send
            else -> R.string.vkim_money_request_btn_about
        }
        buttonView.setText(btnTextRes)

        bindTimeText(args, timeView)
    }

    private fun getMembersText(request: MoneyRequestChat, members: ProfilesSimpleInfo): String {
        return if (request.hasTransfersFromMySelf) {
            getTransfersFromMyselfText(request)
        } else {
            getMembersProfilesNamesText(request, members)
        }
    }

    /**
     * count 3 gives remainCount 2: the plural is chosen by 2 and formatted with the first user's
     * name and 2. count 1 returns only the name. If there is no USER member, or their profile is
     * missing, the name becomes a horizontal ellipsis.
     */
    private fun getMembersProfilesNamesText(request: MoneyRequestChat, members: ProfilesSimpleInfo): String {
        val count = request.count
        val userMember = request.active.firstOrNull { it.type == MemberType.USER }
        val userName = if (userMember != null) members.users[userMember.id]?.getNameInCase(UserNameCase.NOM) ?: "\u2026" else "\u2026"
        return if (count != 1) {
            // The first user is named, the rest are only counted
            val remainCount = count - 1
            context.resources.getQuantityString(R.plurals.vkim_money_request_members_info, remainCount, userName, remainCount)
        } else {
            userName
        }
    }

    /**
     * count 1 uses a fixed string for when only the current user has paid. Any other count picks
     * the plural by count - 1; for example, count 4 passes 3.
     */
    private fun getTransfersFromMyselfText(request: MoneyRequestChat): String {
        val count = request.count
        return if (count != 1) {
            val remainCount = count - 1
            context.resources.getQuantityString(R.plurals.vkim_money_request_members_info_when_has_transfers_from_myself, remainCount, remainCount)
        } else {
            context.getString(R.string.vkim_money_request_members_info_when_has_transfers_from_myself_only)
        }
    }

    /**
     * These getters look up the theme attribute on every access instead of caching it, so each
     * bind reads the context's current theme.
     */
    private val outgoingBubbleColor: Int
        get() = context.getAttrColor(R.attr.im_bubble_outgoing)

    private val incomingBubbleColor: Int
        get() = context.getAttrColor(R.attr.im_bubble_incoming)

    companion object {
        fun create(inflater: LayoutInflater, parent: ViewGroup): MsgPartMoneyRequestChatHolder {
            val view = inflater.inflate(R.layout.vkim_msg_part_money_request_chat, parent, false)
            return MsgPartMoneyRequestChatHolder(view)
        }
    }
}
