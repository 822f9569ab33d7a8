/*
 * Data flows one way: engine results and events go into the model, and the model's item, error and
 * selection streams drive the view and the host. On creation the list loads once from the cache
 * and once from the network. It loads from the cache again each time contact sync reports DONE,
 * and a hints event replaces the top profiles. Selection mode is a flag kept here, while the
 * picked profiles live in the model. Every subscription is handed to addDisposable.
 */
package com.vk.im.ui.components.contacts

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import com.vk.im.engine.ImEngine
import com.vk.im.engine.events.OnContactsSyncStateChangedEvent
import com.vk.im.engine.events.OnHintsUpdateEvent
import com.vk.im.engine.i.ImEngineCmd
import com.vk.im.engine.models.ImExperiments
import com.vk.im.engine.models.Profile
import com.vk.im.engine.models.Source
import com.vk.im.ui.components.contacts.vc.ContactsVc
import com.vk.im.ui.components.contacts.vc.ContactsViews
import com.vk.im.ui.components.contacts.vc.button.ButtonItem
import com.vk.im.ui.components.contacts.vc.contact.ContactItem
import com.vk.im.ui.q.Component
import com.vk.im.ui.views.adapter_delegate.ListItem
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * The contacts list's owner: its [ContactsModel], its view [ContactsVc], the loads (first from the
 * cache, then from the server, through [loader]) and the taps. A tap on a person opens him
 * ([Callback.onProfileClick]) unless the selection mode is on, where it picks him; the create-chat
 * button turns the selection mode on.
 */
class ContactsListComponent(
    private val context: Context,
    private val engine: ImEngine,
    private val callback: Callback,
    allowedViews: Set<ContactsViews>,
    private val sortOrder: SortOrder = SortOrder.BY_NAME,
    private val loader: (Source, SortOrder, Boolean) -> ImEngineCmd<ContactsList> = FriendsByNameLoader,
    private val actionModeAllowed: Boolean = true,
    actionModeDoneOverride: String? = null,
    disableActions: Set<Int> = emptySet(),
    experiments: ImExperiments = ImExperiments.DEFAULTS.defaultInstance
) : Component() {

    /** What the list hands on to its screen. */
    interface Callback {
        fun onProfileClick(profile: Profile)
        fun onSelectionChanged(selected: List<Profile>)
        fun onCreateChatClick()
        fun onInviteClick() {}
        fun onRequestPermission() {}
        fun onSyncClick() {}
    }

    /**
     * Public so the host can read it directly; built once from the constructor's options.
     */
    val model = ContactsModel(experiments, allowedViews, actionModeAllowed, actionModeDoneOverride, disableActions)

    private var vc: ContactsVc? = null
    /**
     * Set to true only when actionModeAllowed; cleared only by resetSelection.
     */
    private var selectionMode = false

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup, viewStub: ViewStub?, savedState: Bundle?): View {
        val vc = ContactsVc(inflater, VcListener())
        this.vc = vc
        val view = vc.onCreateView(inflater, parent)
        // The empty state shows until the model sends its first items.
        vc.showEmptyState()
        addDisposable(model.observeItems().subscribe { (items, diff) -> vc.setItems(items, sortOrder, diff) })
        // Errors reach the view only while the model flags one and the error is non-null.
        addDisposable(model.observeErrors().subscribe { (error, has) -> if (has && error != null) vc.onError(error) })
        // Any selection change sends the host the full list of selected profiles, not just the
        // change.
        addDisposable(model.observeSelection().subscribe { callback.onSelectionChanged(model.getSelectedProfiles()) })
        return view
    }

    override fun onCreate(savedState: Bundle?) {
        super.onCreate(savedState)
        addDisposable(engine.observeEvents()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { event ->
                when (event) {
                    is OnContactsSyncStateChangedEvent -> {
                        model.updateSyncState(event.syncState)
                        // A finished sync triggers a cache reload; other sync states only update
                        // the model.
                        if (event.syncState == com.vk.im.engine.models.contacts.ContactSyncState.DONE) load(Source.CACHE)
                    }
                    is OnHintsUpdateEvent -> event.hints?.let { model.setTopProfiles(it) }
                }
            })
        // The cache load is submitted first; each result is passed to updateContacts as it
        // arrives.
        load(Source.CACHE)
        load(Source.NETWORK)
    }

    /** Loads the list from [source]; a load from the server refreshes the hints too. */
    fun load(source: Source) {
        // Only network loads set the loading state, and only they pass true as the loader's flag.
        if (source != Source.CACHE) model.setLoading(true)
        addDisposable(engine.submitSingle(this, loader(source, sortOrder, source != Source.CACHE))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ model.updateContacts(it, null) }, { model.setError(it) }))
    }

    fun setSearchQuery(query: CharSequence) = model.setSearchQuery(query)

    fun isSelectionMode(): Boolean = selectionMode

    /** Leaves the selection mode, the picked people dropped. */
    fun resetSelection() {
        // The flag is cleared before the model's selection, so any selection update that follows
        // finds the mode already off.
        selectionMode = false
        model.resetSelection()
    }

    fun getSelectedProfiles(): List<Profile> = model.getSelectedProfiles()

    override fun onDestroyView() {
        vc = null
        super.onDestroyView()
    }

    private inner class VcListener : ContactsVc.ContactsListener {

        override fun onItemsChanged(items: List<ListItem>) {}

        override fun onButtonClick(buttonItem: ButtonItem) {
            when (buttonItem) {
                ButtonItem.CreateChatButton -> {
                    // Without actionModeAllowed the host is still told, but selection mode stays
                    // off.
                    if (actionModeAllowed) selectionMode = true
                    callback.onCreateChatClick()
                }
                // The casper button never switches selection mode on.
                ButtonItem.CasperChatButton -> callback.onCreateChatClick()
                ButtonItem.InviteButton -> callback.onInviteClick()
            }
        }

        override fun onSyncClick() = callback.onSyncClick()

        override fun requestPermission() = callback.onRequestPermission()

        override fun onClose() = model.updateSyncState(com.vk.im.engine.models.contacts.ContactSyncState.HIDDEN)

        override fun isSelectionMode(): Boolean = selectionMode

        override fun onContactSelected(contactItem: ContactItem) {
            // Selection is refused entirely when action mode is not allowed.
            if (!actionModeAllowed) return
            selectionMode = true
            model.toggleSelection(contactItem.profile)
        }

        override fun onContactClick(contactItem: ContactItem): Boolean {
            // Always hands the profile to the host and reports the tap as handled.
            callback.onProfileClick(contactItem.profile)
            return true
        }

        override fun onNewUsersAdded(profiles: List<Profile>) {}

        /**
         * Each profile goes through toggleSelection, one call per profile.
         */
        override fun onNewUsersSelected(profiles: List<Profile>) = profiles.forEach { model.toggleSelection(it) }

        override fun onProfileRemoved(profile: Profile) = model.toggleSelection(profile)
    }
}
