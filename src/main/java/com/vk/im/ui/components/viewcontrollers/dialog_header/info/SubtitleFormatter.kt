/*
 * Builds the dialog header's subtitle from a dialog and its profiles. Chats and channels show
 * left, kicked or a pluralized member count taken from chat settings. One-to-one dialogs branch on
 * the member type to online status, phone number, a group label or nothing. Every path returns a
 * CharSequence, with empty text for missing input, so callers need no null checks.
 */
package com.vk.im.ui.components.viewcontrollers.dialog_header.info

import android.content.Context
import androidx.annotation.UiThread
import com.vk.core.formatters.OnlineFormatter
import com.vk.im.engine.models.MemberType
import com.vk.im.engine.models.Profile
import com.vk.im.engine.models.ProfilesSimpleInfo
import com.vk.im.engine.models.dialogs.ChatSettings
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.users.User
import com.vk.im.ui.R
import com.vk.im.ui.formatters.PhoneFormatter

@UiThread
class SubtitleFormatter(
    private val context: Context
) {
    fun formatSubtitle(dialog: Dialog?, profiles: ProfilesSimpleInfo?): CharSequence {
        if (dialog == null || profiles == null) return ""
        val chatSettings = dialog.chatSettings
        // Chat is tested before channel, so a dialog answering both gets the chat text.
        if (dialog.isChat()) return formatChatSubtitle(chatSettings)
        if (dialog.isChannel()) return formatChannelSubtitle(chatSettings)

        val memberType = dialog.getMember().type
        return when (memberType) {
            // Profile lookup is keyed by the dialog id; a missing profile gives empty text except
            // for a friend, where the online formatter receives null. A user who is no friend
            // shows the phone number.
            MemberType.USER -> if ((profiles[dialog.id] as? User)?.let { it.friendStatus != FRIEND_STATUS_FRIENDS } == true) {
                formatPhoneSubtitle(profiles[dialog.id])
            } else {
                formatOnlineSubtitle(profiles[dialog.id])
            }
            MemberType.GROUP -> formatGroupSubtitle(profiles[dialog.id])
            MemberType.EMAIL -> formatEmptyProfileSubtitle(profiles[dialog.id])
            else -> ""
        }
    }

    private fun formatChatSubtitle(chatSettings: ChatSettings?): CharSequence {
        if (chatSettings == null) return ""
        // Left takes precedence over kicked when both flags are set.
        return when {
            chatSettings.isLeft -> context.getString(R.string.vkim_msg_header_chat_is_left)
            chatSettings.isKicked -> context.getString(R.string.vkim_msg_header_chat_is_kicked)
            else -> context.resources.getQuantityString(
                R.plurals.vkim_msg_header_chat_count,
                chatSettings.membersCount,
                chatSettings.membersCount
            )
        }
    }

    private fun formatChannelSubtitle(chatSettings: ChatSettings?): CharSequence {
        if (chatSettings == null) return ""
        return when {
            chatSettings.isLeft -> context.getString(R.string.vkim_msg_header_channel_left)
            else -> context.resources.getQuantityString(
                R.plurals.vkim_msg_header_channel_count,
                chatSettings.membersCount,
                chatSettings.membersCount
            )
        }
    }

    private fun formatGroupSubtitle(profile: Profile?): CharSequence {
        // The profile's content is not read; any non-null profile yields the same group label.
        return profile?.let { context.getString(R.string.vkim_group) } ?: ""
    }

    private fun formatOnlineSubtitle(profile: Profile?): CharSequence {
        return onlineFormatter.getOnlineStatusForProfile(profile)
    }

    private fun formatPhoneSubtitle(profile: Profile?): CharSequence {
        // Non-User profiles give empty text.
        return (profile as? User)?.let { phoneFormatter.format(it.mobilePhone) } ?: ""
    }

    private fun formatEmptyProfileSubtitle(profile: Profile?): CharSequence = ""

    /**
     * Both formatters are built on first use, so a header that never needs them never creates
     * them.
     */
    private val onlineFormatter by lazy { OnlineFormatter(context) }
    private val phoneFormatter by lazy { PhoneFormatter() }

    private companion object {
        /** users.get's friend_status of mutual friends. */
        const val FRIEND_STATUS_FRIENDS = 3
    }
}
