/*
 * Defines the closed set of row models for a chat settings list. Each row type writes its own
 * equals and hashCode over a chosen subset of its fields, so two rows count as the same content
 * only when those fields match. Data left out of the comparison, such as profile info, is carried
 * along but ignored. hashCode uses the same fields as equals, keeping the two consistent.
 */
package com.vk.im.ui.components.chat_settings.vc

import com.vk.im.engine.models.ProfilesInfo
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.dialogs.DialogMember
import com.vk.im.ui.views.adapter_delegate.ListItem

sealed class ListItems : ListItem {
    class ChatHeaderItem(
        val dialog: Dialog,
        val customTitle: String?,
        val info: ProfilesInfo,
        val allowCreateCasperChat: Boolean
    ) : ListItems() {

        // Only the dialog and the custom title take part in equality
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            // Comparing runtime classes here gives the same result as an is check, because none of
            // these subclasses is open.
            if (other?.javaClass != javaClass) return false
            other as ChatHeaderItem

            if (dialog != other.dialog) return false
            if (customTitle != other.customTitle) return false

            return true
        }

        override fun hashCode(): Int {
            // Uses the usual multiplier 31 over the two compared fields, and a null custom title
            // contributes 0.
            var result = dialog.hashCode()
            result = 31 * result + (customTitle?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String =
            "ChatHeaderItem(dialog=$dialog, customTitle=$customTitle, info=$info, allowCreateCasperChat=$allowCreateCasperChat)"
    }

    class CreateCasperChatItem : ListItems() {
        /**
         * Nothing in this class assigns this field, so it stays null, every instance equals every
         * other and all of them hash to 0.
         */
        private var dialog: Dialog? = null

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is CreateCasperChatItem) return false
            return dialog == other.dialog
        }

        override fun hashCode(): Int {
            return dialog?.hashCode() ?: 0
        }

        override fun toString(): String = "CreateCasperChatItem(dialog=$dialog)"
    }

    class LoadingItem(private val dialog: Dialog) : ListItems() {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is LoadingItem) return false
            return dialog == other.dialog
        }

        override fun hashCode(): Int {
            return dialog.hashCode()
        }

        override fun toString(): String = "LoadingItem(dialog=$dialog)"
    }

    class MembersInviteItem(private val dialog: Dialog) : ListItems() {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is MembersInviteItem) return false
            return dialog == other.dialog
        }

        override fun hashCode(): Int {
            return dialog.hashCode()
        }

        override fun toString(): String = "MembersInviteItem(dialog=$dialog)"
    }

    class MembersCountItem(private val dialog: Dialog, val count: Int, val isRequest: Boolean) :
        ListItems() {
        /**
         * All three fields take part, so a change in count or in the request flag makes an unequal
         * row.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is MembersCountItem) return false
            return dialog == other.dialog && count == other.count && isRequest == other.isRequest
        }

        override fun hashCode(): Int {
            var result = dialog.hashCode()
            // Example: with a dialog hash of 7, count 3 and isRequest true, the result is 31 * (31
            // * 7 + 3) + 1 = 31 * 220 + 1 = 6821.
            result = 31 * result + count
            result = 31 * result + (if (isRequest) 1 else 0)
            return result
        }

        override fun toString(): String =
            "MembersCountItem(dialog=$dialog, count=$count, isRequest=$isRequest)"
    }

    class MemberItem(val member: DialogMember, val profiles: ProfilesInfo) : ListItems() {

        /**
         * The item id comes straight from the member id, so a row keeps its id while it shows the
         * same member.
         */
        override fun getItemId(): Int = member.memberId

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other?.javaClass != javaClass) return false

            other as MemberItem

            // Only the member is compared, so a change in profiles alone leaves the row equal to
            // the old one.
            if (member != other.member) return false

            return true
        }

        override fun hashCode(): Int {
            return member.hashCode()
        }

        override fun toString(): String = "MemberItem(member=$member, profiles=$profiles)"
    }
}
