/*
 * Shows a lazily inflated screen that asks the user to accept or reject an invitation to a chat,
 * filled from a Dialog, the current member, the inviter and a ProfilesInfo. onViewInflated looks
 * up every view once; show calls inflate first and then binds the avatars, title, member count and
 * texts. The texts depend on whether the chat is casper and on the inviter's sex. Taps go to the
 * ActionListener, and reject opens a popup whose toggle result is passed to onCasperToggle. hide
 * works only once the view exists; it fades the view out and dismisses the popups.
 */
package com.vk.im.ui.components.chat_mr

import android.text.SpannableStringBuilder
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar
import com.vk.core.extensions.fadeOut
import com.vk.core.ui.Font
import com.vk.core.util.quantityText
import com.vk.extensions.hideView
import com.vk.extensions.setFont
import com.vk.core.extensions.setOnClick
import com.vk.extensions.showView
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.Profile
import com.vk.im.engine.models.ProfilesInfo
import com.vk.im.engine.models.dialogs.ChatSettings
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.users.UserSex
import com.vk.im.ui.R
import com.vk.im.ui.components.viewcontrollers.popup.PopupVc
import com.vk.im.ui.drawables.CasperIndicatorDrawable
import com.vk.im.ui.lazy.LazyVc
import com.vk.im.ui.themes.toColor
import com.vk.im.ui.views.avatars.AvatarView
import com.vk.im.ui.views.avatars.StackAvatarView

class ChatMessageRequestVc(
    private val listener: ActionListener,
    container: ViewGroup,
    layoutRes: Int
) : LazyVc(layoutRes, container) {
    /**
     * Callbacks through which the screen reports user actions; the screen itself changes no chat
     * state.
     */
    interface ActionListener {
        fun onClose()
        fun onCasperToggle(isCasperEnabled: Boolean)
        fun onAccept()
        fun onInviterClick(member: Member)
    }

    /**
     * Built on first use from rejectBtn's context, so it may only be touched after inflation has
     * set rejectBtn.
     */
    private val popups by lazy { PopupVc(rejectBtn.context) }
    /**
     * These lateinit views are set in onViewInflated; reading any of them before inflate throws.
     */
    private lateinit var chatAvatar: AvatarView
    private lateinit var chatAvatarCasperIcon: ImageView
    private lateinit var chatName: TextView
    private lateinit var membersCount: TextView
    private lateinit var membersAvatars: StackAvatarView
    private lateinit var infoText: TextView
    private lateinit var inviterAvatar: AvatarView
    private lateinit var inviterInfo: TextView

    private lateinit var acceptBtn: View
    private lateinit var rejectBtn: View

    override fun onViewInflated(view: View) {
        chatAvatar = view.findViewById(R.id.chat_avatar)
        chatAvatarCasperIcon = view.findViewById(R.id.chat_avatar_casper)
        chatName = view.findViewById(R.id.chat_name)
        membersCount = view.findViewById(R.id.members_count)
        membersAvatars = view.findViewById(R.id.members_avatars)
        infoText = view.findViewById(R.id.info_text)
        inviterAvatar = view.findViewById(R.id.inviter_avatar)
        inviterInfo = view.findViewById(R.id.inviter_info)
        acceptBtn = view.findViewById(R.id.msg_request_accept)
        rejectBtn = view.findViewById(R.id.msg_request_reject)

        // Click listeners
        view.findViewById<Toolbar>(R.id.toolbar)
            .setNavigationOnClickListener { listener.onClose() }
    }

    /**
     * Produces "<name> <phrase>" with only the name in medium font. For example, a null inviter
     * gives "..." followed by a male phrase, because a null sex falls to the else branch.
     */
    private fun buildInviterText(settings: ChatSettings, inviter: Profile?): CharSequence {
        return SpannableStringBuilder().apply {
            // add inviter name
            append(inviter?.name() ?: "...")
            setFont(Font.Medium, 0, length)
            // add invitation text
            @StringRes val textRes = when (inviter?.sex) {
                UserSex.FEMALE -> {
                    if (settings.isCasper) {
                        R.string.vkim_chat_inviter_text_female_casper
                    } else {
                        R.string.vkim_chat_inviter_text_female_default
                    }
                }
                else -> {
                    if (settings.isCasper) {
                        R.string.vkim_chat_inviter_text_male_casper
                    } else {
                        R.string.vkim_chat_inviter_text_male_default
                    }
                }
            }
            append(" ")
            append(context.getString(textRes))
        }
    }

    /**
     * Throws if the dialog has no chatSettings, the same precondition that show has.
     */
    private fun buildMembersCountText(dialog: Dialog): String =
        context.quantityText(R.plurals.vkim_chat_settings_members_count, dialog.chatSettings!!.membersCount)

    fun show(dialog: Dialog, me: Member, inviterMemberId: Member, profilesInfo: ProfilesInfo) {
        inflate()
        // An empty click handler makes the overlay consume taps instead of letting them reach
        // views behind it.
        view.setOnClick {  }
        // Is null when ProfilesInfo has no profile for the inviter; the name then shows a
        // placeholder and the avatar is bound with null images.
        val inviter = profilesInfo.findProfile(inviterMemberId)
        val inviterImages = inviter?.images
        val settings = dialog.chatSettings!!
        chatAvatar.bind(dialog, profilesInfo.toSimpleInfo())
        if (settings.isCasper) {
            chatAvatarCasperIcon.setImageDrawable(
                CasperIndicatorDrawable.create(chatAvatar.context)
                    .also { it.setColor(dialog.theme.toColor()) }
            )
            showView(chatAvatarCasperIcon)
        } else {
            hideView(chatAvatarCasperIcon)
        }
        // The current member is left out of the avatar stack, while the total passed is still the
        // full membersCount.
        membersAvatars.setMembers(settings.membersActive.filter { !it.matchesMember(me) }, settings.membersCount, profilesInfo.toSimpleInfo())
        inviterAvatar.bindImage(inviterImages)
        chatName.text = settings.title
        membersCount.text = buildMembersCountText(dialog)
        inviterInfo.text = buildInviterText(settings, inviter)
        infoText.text = if (settings.isCasper) {
            context.getString(R.string.vkim_chat_message_request_info_casper)
        } else {
            context.getString(R.string.vkim_chat_message_request_info_default)
        }
        // Listeners are set again on each show, so taps use the member from the latest call.
        inviterAvatar.setOnClick { inviterMemberId?.let { listener.onInviterClick(it) } }
        inviterInfo.setOnClick { inviterMemberId?.let { listener.onInviterClick(it) } }
        acceptBtn.setOnClick { listener.onAccept() }
        rejectBtn.setOnClick {
            // Each tap on reject opens the popup with the inviter's name, or an ellipsis when it
            // is unknown, and forwards its casper choice.
            popups.msgRequests
                .showRejectChatMsgRequest(inviter?.name() ?: "\u2026") { isCasperEnabled ->
                    listener.onCasperToggle(isCasperEnabled)
                }
        }
    }

    fun hide() {
        if (isInflated) {
            // A fade of 200 ms rather than an instant hide; gone at its end, so that it no longer
            // takes the taps meant for the chat under it.
            view.fadeOut(200L, hideOnEnd = true)
            // Any reject popup still open is closed so it does not outlive the hidden screen.
            popups.dismissAll()
        }
    }
}
