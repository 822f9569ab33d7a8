package com.vk.im.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vk.im.engine.ImEngineHolder
import com.vk.im.engine.models.ProfilesSimpleInfo
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.dialogs.DialogsFilter
import com.vk.im.engine.reporters.DialogsFilterChangeSource
import com.vk.im.ui.bridges.ImBridge
import com.vk.im.ui.ImUiModule1
import com.vk.im.ui.components.dialogs_list.DialogsListCallback
import com.vk.im.ui.components.dialogs_list.DialogsListConfig
import com.vk.im.ui.components.dialogs_list.DialogsListPresenter
import com.vk.im.ui.components.dialogs_list.SelectionMode
import com.vk.im.ui.components.dialogs_list.vc_impl.DialogsListVc
import com.vk.navigation.NavigatorKeys

/**
 * The messages tab: the list of dialogs (DialogsListPresenter with its DialogsListVc) on the
 * engine that the app created. A dialog opens its chat.
 */
class DialogsFragment : ImFragment(), DialogsListCallback {

    private lateinit var presenter: DialogsListPresenter
    private var vc: DialogsListVc? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val config = DialogsListConfig(
            requireContext(),
            ImEngineHolder.engine,
            ImBridge.instance(),
            ImUiModule1.get().storiesBridge,
            if (forwardIds() == null) SelectionMode.OPEN else SelectionMode.CHOOSE
        )
        presenter = DialogsListPresenter(config)
        presenter.setCallback(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val vc = DialogsListVc(inflater, container)
        this.vc = vc
        presenter.attachView(vc)
        return vc.view
    }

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

    override fun onPause() {
        presenter.pause()
        super.onPause()
    }

    override fun onStop() {
        presenter.stop()
        super.onStop()
    }

    override fun onDestroyView() {
        presenter.detachView()
        vc = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        presenter.destroy()
        super.onDestroy()
    }

    override fun onDialogOpened(dialog: Dialog, info: ProfilesSimpleInfo) = open(dialog)

    override fun onDialogClick(dialog: Dialog) = open(dialog)

    /** A dialog picked to forward messages to (the list opened by ImNavigationBridge.selectDialog) opens with them. */
    private fun open(dialog: Dialog) {
        val fwd = forwardIds()
        if (fwd == null) {
            ImUiModule1.get().navigation.openChatById(requireContext(), dialog.id)
        } else {
            ImUiModule1.get().navigation.openChat(requireContext(), dialog.id, messageIds = fwd)
        }
    }

    /** The messages to forward, when this list was opened to pick where to. */
    private fun forwardIds(): List<Int>? = arguments?.getIntegerArrayList(NavigatorKeys.FWD_IDS)

    /** The pick of the choosing mode. */
    override fun onDialogMenuOpened(dialog: Dialog, info: ProfilesSimpleInfo) = open(dialog)

    override fun onListEmpty() {}

    override fun onFilterChanged(filter: DialogsFilter, src: DialogsFilterChangeSource) {
        presenter.switchFilter(filter)
    }

    override fun onFilterSelected(filter: DialogsFilter) {}

    override fun onRetry() {
        presenter.switchFilter(presenter.filter)
    }

    override fun setLoading(isLoading: Boolean) {}

    override fun setRefreshing(isRefreshing: Boolean) {}
}
