/*
 * Sets up the messages tab's dialogs list and keeps its parts in step. onCreate builds the
 * presenter, which outlives the view. onCreateView attaches the list view, the toolbar menu, the
 * header delegate and the search, and onDestroyView releases them. Each lifecycle step is passed
 * on to the presenter. Filter changes from the list or from the header go through switchFilter, so
 * the presenter and the header show the same filter.
 */
package com.vk.im.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import androidx.appcompat.widget.Toolbar
import com.vk.im.engine.ImEngineHolder
import com.vk.im.engine.models.Profile
import com.vk.im.engine.models.ProfilesSimpleInfo
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.dialogs.DialogsFilter
import com.vk.im.engine.reporters.DialogsFilterChangeSource
import com.vk.im.ui.bridges.ImBridge
import com.vk.im.ui.ImUiModuleHolder
import com.vk.im.ui.R
import com.vk.im.ui.components.dialogs_header.vc.DialogsHeaderVcCallback
import com.vk.im.ui.components.dialogs_header.vc.DialogsHeaderVcImpl
import com.vk.im.ui.components.msg_search.MsgSearchComponent
import com.vk.im.ui.components.dialogs_list.DialogsListCallback
import com.vk.im.ui.components.dialogs_list.DialogsListConfig
import com.vk.im.ui.components.dialogs_list.DialogsListPresenter
import com.vk.im.ui.components.dialogs_list.SelectionMode
import com.vk.im.ui.components.dialogs_list.vc_impl.DialogsListVc
import com.vk.im.ui.q.Component
import com.vk.im.ui.q.f.DialogHeaderComponentDelegate
import com.vk.navigation.Navigator
import com.vk.navigation.NavigatorKeys

/**
 * The messages tab: the list of dialogs (DialogsListPresenter with its DialogsListVc) on the
 * engine that the app created. A dialog opens its chat; the toolbar's search opens
 * [MsgSearchComponent] over the list. The toolbar is the list's header
 * ([DialogHeaderComponentDelegate]): the sync's state, and the filters that switch the list.
 */
class DialogsFragment : ImFragment(), DialogsListCallback {

    /**
     * Set in onCreate and kept across view re-creation; any use before onCreate throws because it
     * is lateinit.
     */
    private lateinit var presenter: DialogsListPresenter
    /**
     * Non-null only between onCreateView and onDestroyView.
     */
    private var vc: DialogsListVc? = null
    private var search: MsgSearchComponent? = null
    /**
     * Made once per fragment; only its view is destroyed in onDestroyView.
     */
    private val headerComponent = Component()
    private var header: DialogHeaderComponentDelegate? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The mode depends on the arguments: with FWD_IDS, e.g. [5, 7], the list is in CHOOSE mode
        // and a tap forwards those messages; without them it is in OPEN mode.
        val config = DialogsListConfig(
            requireContext(),
            ImEngineHolder.engine,
            ImBridge.instance(),
            ImUiModuleHolder.get().storiesBridge,
            if (forwardIds() == null) SelectionMode.OPEN else SelectionMode.CHOOSE
        )
        presenter = DialogsListPresenter(config)
        presenter.setCallback(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.vkim_dialogs_fragment, container, false)
        val vc = DialogsListVc(inflater, root.findViewById(R.id.vkim_dialogs_container))
        root.findViewById<ViewGroup>(R.id.vkim_dialogs_container).addView(vc.view)
        this.vc = vc
        // The presenter gets its view only here, after the view controller is created and added to
        // the container.
        presenter.attachView(vc)
        val toolbar = root.findViewById<Toolbar>(R.id.vkim_dialogs_toolbar).apply {
            inflateMenu(R.menu.vkim_dialogs_menu)
            // The listener returns true for every item, so every menu click is consumed, even ones
            // with other ids.
            setOnMenuItemClickListener {
                if (it.itemId == R.id.vkim_search_menu) onSearchClick()
                if (it.itemId == R.id.vkim_new_msg_menu) Navigator(ContactsFragment::class.java).open(requireContext())
                true
            }
        }
        val headerVc = DialogsHeaderVcImpl(toolbar)
        headerVc.setCallback(headerCallback)
        // The header starts from the presenter's current filter, then is updated, subscribes to
        // events and is shown.
        header = DialogHeaderComponentDelegate(ImEngineHolder.engine, headerComponent, headerVc).apply {
            applyFilter(presenter.filter)
            updateHeader()
            observeEvents()
            showHeader()
        }
        val search = MsgSearchComponent(requireContext(), ImEngineHolder.engine, ImUiModuleHolder.get().navigation)
        // The search inflates its view into the stub inside root and receives the saved state.
        search.createView(inflater, root as ViewGroup, root.findViewById<ViewStub>(R.id.vkim_msg_search_stub), savedInstanceState)
        this.search = search
        return root
    }

    /** The header's search: the search opens over the list. */
    fun onSearchClick() {
        search?.show()
    }

    /**
     * True only when the search hid itself; with no search (view destroyed) back stays with the
     * host.
     */
    override fun onBackPressed(): Boolean = search?.hide() ?: false

    override fun onStart() {
        super.onStart()
        presenter.start()
    }

    override fun onResume() {
        super.onResume()
        presenter.resume()
        // Pausing stopped the list; showing it again loads it anew.
        presenter.switchFilter(presenter.filter)
    }

    /**
     * The presenter pauses before super.onPause; onStop follows the same order.
     */
    override fun onPause() {
        presenter.pause()
        super.onPause()
    }

    override fun onStop() {
        presenter.stop()
        super.onStop()
    }

    /**
     * The header and search are dropped here, so later calls through header?. and search?. do
     * nothing once the view is gone.
     */
    override fun onDestroyView() {
        headerComponent.destroyView()
        header = null
        presenter.detachView()
        vc = null
        search?.destroyView()
        search = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        presenter.destroy()
        super.onDestroy()
    }

    override fun onDialogOpened(dialog: Dialog, info: ProfilesSimpleInfo) = open(dialog)

    override fun onDialogClick(dialog: Dialog) = open(dialog)

    /**
     * A dialog picked to forward messages to (the list opened by ImNavigationBridge.selectDialog) opens with them;
     * the list closes first when it was opened to close on the pick.
     */
    private fun open(dialog: Dialog) {
        // A null result means OPEN mode and the chat simply opens. Otherwise the list finishes
        // first, but only when CLOSE_ON_SELECT is true (a missing flag keeps it open), and the
        // chat opens with the messages to forward.
        val fwd = forwardIds()
        if (fwd == null) {
            ImUiModuleHolder.get().navigation.openChatById(requireContext(), dialog.id)
        } else {
            if (arguments?.getBoolean(NavigatorKeys.CLOSE_ON_SELECT) == true) finish()
            ImUiModuleHolder.get().navigation.openChat(requireContext(), dialog.id, messageIds = fwd)
        }
    }

    /** The messages to forward, when this list was opened to pick where to. */
    private fun forwardIds(): List<Int>? = arguments?.getIntegerArrayList(NavigatorKeys.FWD_IDS)

    /** The pick of the choosing mode. */
    override fun onDialogMenuOpened(dialog: Dialog, info: ProfilesSimpleInfo) = open(dialog)

    override fun onListEmpty() {}

    /**
     * The list's own filter change updates both the presenter and the header.
     */
    override fun onFilterChanged(filter: DialogsFilter, src: DialogsFilterChangeSource) = switchFilter(filter)

    /**
     * Only the header changes here; the presenter keeps its current filter.
     */
    override fun onFilterSelected(filter: DialogsFilter) {
        header?.applyFilter(filter)
    }

    private fun switchFilter(filter: DialogsFilter) {
        presenter.switchFilter(filter)
        header?.applyFilter(filter)
    }

    /**
     * Retrying switches to the filter already in use, which reloads the list.
     */
    override fun onRetry() {
        presenter.switchFilter(presenter.filter)
    }

    override fun setLoading(isLoading: Boolean) {}

    /**
     * With the view destroyed header is null, so the call is ignored.
     */
    override fun setRefreshing(isRefreshing: Boolean) {
        header?.setRefreshing(isRefreshing)
    }

    /** The header's filter picked switches the list; it offers no other action here. */
    private val headerCallback = object : DialogsHeaderVcCallback {
        override fun onSearchClick() = this@DialogsFragment.onSearchClick()
        override fun onAvatarClick() {}
        override fun onSettingsClick() {}
        override fun onBackClick() {}
        override fun onProfileClick(profile: Profile) {}
        override fun onFilterChanged(filter: DialogsFilter) = switchFilter(filter)
    }
}
