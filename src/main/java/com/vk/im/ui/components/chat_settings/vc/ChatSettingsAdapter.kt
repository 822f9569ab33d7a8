/*
 * Turns a chat's settings and member list into the rows of a chat settings screen and hands them
 * to a diffing delegation adapter. setData stores the dialog and profiles, builds the row list and
 * passes it to setItems. Two other entry points change state that the header row reads:
 * setCustomChatTitle and setNotificationsMuted. Each then rebinds position 0, because a built list
 * always starts with the header.
 */
package com.vk.im.ui.components.chat_settings.vc

import androidx.annotation.UiThread
import com.vk.core.extensions.addAllIf
import com.vk.core.extensions.addIf
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.ProfilesInfo
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.dialogs.DialogMembersList
import com.vk.im.ui.utils.SoftKeyboardUtils
import com.vk.im.ui.views.adapter_delegate.DiffUtilDelegationAdapter
import com.vk.im.ui.views.adapter_delegate.ListItem
import com.vk.im.ui.views.adapter_delegate.ListItemViewHolder

@UiThread
class ChatSettingsAdapter(val adapterCallback: AdapterCallback) : DiffUtilDelegationAdapter() {
    /**
     * Mutated in place by setNotificationsMuted, so the header row can read the new values without
     * a rebuild.
     */
    var dialog = Dialog()
        private set
    var profilesInfo = ProfilesInfo()
        private set
    private var customTitle: String? = null

    /**
     * Registers one view holder factory per row class, and each holder receives the shared
     * callback.
     */
    init {
        registerViewType(ListItems.ChatHeaderItem::class.java as Class<ListItem>) { parent -> VhHeader(adapterCallback, parent) }
        registerViewType(ListItems.MembersCountItem::class.java as Class<ListItem>) { parent -> VhMembersCount(adapterCallback, parent) }
        registerViewType(ListItems.MembersInviteItem::class.java as Class<ListItem>) { parent -> VhMembersInvite(adapterCallback, parent) }
        registerViewType(ListItems.CreateCasperChatItem::class.java as Class<ListItem>) { parent -> VhCreateCasperChat(adapterCallback, parent) }
        registerViewType(ListItems.LoadingItem::class.java as Class<ListItem>) { parent -> VhLoading(adapterCallback, parent) }
        registerViewType(ListItems.MemberItem::class.java as Class<ListItem>) { parent -> VhMembersItem(adapterCallback, parent) }
    }

    private fun buildItems(dialog: Dialog, membersList: DialogMembersList, currentUserMember: Member, currentUserIsAdminOrOwner: Boolean, dialogLoaded: Boolean): List<ListItem> {
        // Without chat settings there are no rows at all, not even a header.
        val chatSettings = dialog.chatSettings ?: return emptyList()
        val items = ArrayList<ListItem>(membersList.size() + 20)

        val currentUserIsOwner = chatSettings.owner.matchesMember(currentUserMember)
        val currentUserIsAdmin = chatSettings.admins.contains(currentUserMember)
        // Both must hold: the caller's flag and the owner or admin check against chatSettings.
        val currentUserIsAdminOrOwner = currentUserIsAdminOrOwner && (currentUserIsOwner || currentUserIsAdmin)

        val canRename = currentUserIsAdminOrOwner && !chatSettings.isCasper
        items += ListItems.ChatHeaderItem(dialog, customTitle, profilesInfo, canRename)
        // A hidden dialog shows only its header.
        if (dialog.isHidden) {
            return items
        }

        items.addIf(ListItems.MembersCountItem(dialog, chatSettings.membersCount, false), chatSettings.isMember)
        // The invite row needs canInvite and either a dialog that is not yet loaded or one that is
        // not pinned.
        items.addIf(ListItems.MembersInviteItem(dialog), chatSettings.canInvite && (!dialogLoaded || !dialog.isPinned))

        // An empty list for a member means the members are still loading, so a placeholder ends
        // the list.
        if (membersList.size() == 0 && dialog.chatSettings?.isMember == true) {
            items += ListItems.LoadingItem(dialog)
            return items
        }

        val membersItems = ArrayList<ListItem>(membersList.size())
        val membersRequestItems = ArrayList<ListItem>(0)

        // Splits rows into regular members and requests, keeping their order. Example: a member of
        // a visible chat with 3 members and 2 requests gets the header, the count row, maybe the
        // invite row, 3 members, a count of 2 and 2 request rows.
        for (membersProfilesItem in membersList) {
            val item = ListItems.MemberItem(membersProfilesItem, profilesInfo)
            if (membersProfilesItem.isRequest) {
                membersRequestItems += item
            } else {
                membersItems += item
            }
        }

        items.addAllIf(membersItems, chatSettings.isMember)
        // The request count row is built with true as its third argument, where the member count
        // row passes false.
        items.addIf(ListItems.MembersCountItem(dialog, membersRequestItems.size, true), membersRequestItems.isNotEmpty())
        items.addAllIf(membersRequestItems, membersRequestItems.isNotEmpty())

        return items
    }

    fun setData(dialog: Dialog, membersList: DialogMembersList, profilesInfo: ProfilesInfo, currentUserMember: Member, currentUserIsAdminOrOwner: Boolean, dialogLoaded: Boolean) {
        // Both fields must be set before buildItems, since it reads profilesInfo from the field,
        // not from a parameter.
        this.dialog = dialog
        this.profilesInfo = profilesInfo
        val items = buildItems(dialog, membersList, currentUserMember, currentUserIsAdminOrOwner, dialogLoaded)
        setItems(items)
    }

    fun setCustomChatTitle(title: String?) {
        // Read only by buildItems and the header row, so an existing header just needs a rebind.
        customTitle = title
        if (itemCount > 0) {
            notifyItemChanged(0)
        }
    }

    fun setNotificationsMuted(mute: Boolean, muteTillTimestamp: Long) {
        if (mute) {
            dialog.notificationsDisabledUntil = 0
            dialog.notificationsIsUseSound = true
        } else {
            dialog.notificationsDisabledUntil = muteTillTimestamp
            dialog.notificationsIsUseSound = false
        }
        if (itemCount > 0) {
            notifyItemChanged(0)
        }
    }

    /**
     * Collapse keyboard when top cell is detached from window
     */
    override fun onViewDetachedFromWindow(vh: ListItemViewHolder<ListItem>) {
        // This is an exact class match, so subclasses of VhHeader do not trigger it.
        if (vh.javaClass == VhHeader::class.java) {
            SoftKeyboardUtils.hideKeyboardFor(vh.itemView.findFocus())
        }
    }
}
