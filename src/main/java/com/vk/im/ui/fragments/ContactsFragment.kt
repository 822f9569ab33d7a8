/*
 * Runs a person picker in two stages inside one container. First comes the contacts list; once
 * people are picked and next is tapped, a chat-naming step is laid over it, with the list and
 * search hidden. A non-null newChat marks the second stage. updateMenu reads that and the list's
 * selection to decide which toolbar item shows, and every stage, selection or title change calls
 * it. When a chat id is in the arguments, picking skips the naming step and adds the people to
 * that chat instead.
 */
package com.vk.im.ui.fragments

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import com.vk.core.util.hasPermission
import com.vk.im.engine.ImEngineHolder
import com.vk.im.engine.commands.contacts.ContactsSyncCmd
import com.vk.im.engine.commands.dialogs.DialogMembersAddCmd
import com.vk.im.engine.models.Profile
import com.vk.im.engine.models.users.User
import com.vk.im.ui.ImUiModuleHolder
import com.vk.im.ui.R
import com.vk.im.ui.components.common.NotifyIdUtils
import com.vk.im.ui.components.contacts.ContactsListComponent
import com.vk.im.ui.components.contacts.vc.ContactsViews
import com.vk.im.ui.components.new_chat.NewChatComponent
import com.vk.navigation.NavigatorKeys
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * The messages tab's "new message": the user's friends (ContactsListComponent). A tap on a person
 * opens the chat with him; the list's "create a chat" picks people, "next" names the chat
 * (NewChatComponent) and "create" makes it and opens it. Opened for a chat ([NavigatorKeys.DIALOG_ID],
 * its settings' "add members"), the person tapped or the people picked are added to that chat.
 */
class ContactsFragment : ImFragment(), ContactsListComponent.Callback, NewChatComponent.Callback {

    /**
     * Set in onCreateView and cleared in onDestroyView, so every use goes through a null check.
     */
    private var contacts: ContactsListComponent? = null
    /**
     * Non-null only while the naming step is shown; back handling and the menu both treat it as
     * the stage flag.
     */
    private var newChat: NewChatComponent? = null
    private var toolbar: Toolbar? = null
    private var container: ViewGroup? = null
    private var search: EditText? = null

    /** The chat that people are picked for, else 0. */
    private val chatId: Int get() = arguments?.getInt(NavigatorKeys.DIALOG_ID) ?: 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.vkim_contacts_fragment, container, false)
        val list = root.findViewById<ViewGroup>(R.id.vkim_contacts_container)
        // The list's container is kept so the naming step can later be added to it and removed
        // from it.
        this.container = list
        toolbar = root.findViewById<Toolbar>(R.id.vkim_contacts_toolbar).apply {
            setTitle(R.string.vkim_contacts_title)
            inflateMenu(R.menu.vkim_contacts_menu)
            setOnMenuItemClickListener {
                when (it.itemId) {
                    R.id.vkim_contacts_next -> showNewChat()
                    // When no naming step exists, newChat is null and create does nothing.
                    R.id.vkim_new_chat_create -> newChat?.create()
                }
                // Returns true, so the toolbar treats every item as handled.
                true
            }
        }
        search = root.findViewById<EditText>(R.id.vkim_contacts_search).apply {
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable) {
                    // Every edit, clearing included, is passed on as the list's search query.
                    contacts?.setSearchQuery(s)
                }
            })
        }
        val views = setOf(ContactsViews.DEFAULT, ContactsViews.CONTACTS, ContactsViews.HINTS,
            ContactsViews.CREATE_CHAT, ContactsViews.SELECTION_PREVIEW, ContactsViews.EMPTY, ContactsViews.REQUEST_PERMISSION)
        val component = ContactsListComponent(requireContext(), ImEngineHolder.engine, this, views,
            actionModeDoneOverride = getString(R.string.vkim_contacts_selection_hint))
        registerComponent(component, this)
        // The view is added and create is called before contacts is set, so any callback during
        // create sees contacts as null.
        list.addView(component.createView(inflater, list, null, savedInstanceState))
        component.create(savedInstanceState)
        contacts = component
        // Sets the items for the starting state: no naming step and nothing picked.
        updateMenu()
        return root
    }

    override fun onDestroyView() {
        // The views are released and both references dropped, so a later back press or menu update
        // finds nothing to act on.
        contacts?.destroyView()
        newChat?.destroyView()
        contacts = null
        newChat = null
        super.onDestroyView()
    }

    /** Back leaves the new chat's step, then the picking, then the screen. */
    override fun onBackPressed(): Boolean {
        val chat = newChat
        val list = contacts
        return when {
            // Leaving the naming step removes it and destroys it fully, then restores the list,
            // search, title and menu as they were before showNewChat.
            chat != null -> {
                container?.removeView(chat.view)
                chat.destroyView()
                chat.destroy()
                newChat = null
                list?.view?.visibility = View.VISIBLE
                search?.visibility = View.VISIBLE
                toolbar?.setTitle(R.string.vkim_contacts_title)
                updateMenu()
                true
            }
            // With no naming step, back first clears the selection; only an idle list returns
            // false and lets the screen close.
            list != null && list.isSelectionMode() -> {
                list.resetSelection()
                updateMenu()
                true
            }
            else -> false
        }
    }

    private fun showNewChat() {
        val list = contacts ?: return
        val picked = list.getSelectedProfiles()
        // Next with nobody picked does nothing.
        if (picked.isEmpty()) return
        // With a target chat there is no naming step, and the picked people go straight to
        // addToChat.
        if (chatId != 0) return addToChat(picked)
        // The naming component gets only the sort keys of the picked profiles.
        val component = NewChatComponent(requireContext(), ImEngineHolder.engine, picked.map { it.sortKey }, this)
        list.view?.visibility = View.GONE
        search?.visibility = View.GONE
        // Added to the same container above the hidden list; onBackPressed removes it from there.
        container?.let { it.addView(component.createView(LayoutInflater.from(it.context), it, null, null)) }
        newChat = component
        toolbar?.setTitle(R.string.vkim_new_chat_title)
        updateMenu()
    }

    private fun updateMenu() {
        val menu = toolbar?.menu ?: return
        val chat = newChat
        val list = contacts
        // Next shows only in the list stage, in selection mode, with at least one person picked.
        // For example, two people picked and no naming step makes it visible.
        menu.findItem(R.id.vkim_contacts_next).isVisible =
            chat == null && list != null && list.isSelectionMode() && list.getSelectedProfiles().isNotEmpty()
        menu.findItem(R.id.vkim_new_chat_create).isVisible = chat != null
        // Create is visible for the whole naming step but is enabled only once the title is
        // non-empty; onTitleChanged keeps this up to date.
        menu.findItem(R.id.vkim_new_chat_create).isEnabled = chat != null && chat.getTitle().isNotEmpty()
    }

    override fun onProfileClick(profile: Profile) {
        // Only users can be opened or added; other kinds of profile are ignored.
        if (profile !is User) return
        if (chatId != 0) return addToChat(listOf(profile))
        // The user's id is used directly as the dialog id of the one-to-one chat.
        ImUiModuleHolder.get().navigation.openChatById(requireContext(), profile.id)
    }

    /** The chat gains [people] on the server, then the screen closes. */
    private fun addToChat(people: List<Profile>) {
        // Profiles that are not users are dropped before the ids are sent. On success the screen
        // closes on the main thread; on failure an error shows and the screen stays open.
        ImEngineHolder.engine.submitSingle(this, DialogMembersAddCmd(chatId, people.filterIsInstance<User>().map { it.id }, true, this))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ finish() }, { NotifyIdUtils.showError(it) })
    }

    /**
     * This callback and the two like it only refresh the menu, because the items depend on the
     * selection and the title.
     */
    override fun onSelectionChanged(selected: List<Profile>) = updateMenu()

    override fun onCreateChatClick() = updateMenu()

    override fun onChatCreated(dialogId: Int) {
        // The context is read before finish(), so the new chat can still be opened with it.
        val context = requireContext()
        finish()
        ImUiModuleHolder.get().navigation.openChatById(context, dialogId)
    }

    override fun onTitleChanged(hasTitle: Boolean) = updateMenu()

    /** The list's "allow" (no permission yet): the system asks the user; a yes starts the sync. */
    override fun onRequestPermission() {
        // If the permission is already granted, the sync starts at once without asking.
        if (requireContext().hasPermission(Manifest.permission.READ_CONTACTS)) onSyncClick()
        else requestPermissions(arrayOf(Manifest.permission.READ_CONTACTS), REQUEST_CONTACTS)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first result is checked, since this request asks for a single permission; a
        // denial does nothing.
        if (requestCode == REQUEST_CONTACTS && grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) onSyncClick()
    }

    /** The device's contacts are sent to the server to find who of them is here (ContactsSyncJob). */
    override fun onSyncClick() {
        // Both outcomes are ignored, so the screen does not change on the sync's result.
        ImEngineHolder.engine.submitSingle(this, ContactsSyncCmd()).subscribe({}, {})
    }

    private companion object {
        /**
         * The request code that onRequestPermissionsResult matches to find this screen's contacts
         * request.
         */
        const val REQUEST_CONTACTS = 1
    }
}
