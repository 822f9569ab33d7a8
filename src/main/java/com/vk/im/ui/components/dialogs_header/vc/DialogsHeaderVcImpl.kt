/*
 * Wires a toolbar to the dialogs header contract: setFilter updates the toolbar title and the
 * adapter's selection, and setHeaderInfo sets the subtitle. A toolbar click builds a fresh list
 * inside an AlertDialog, backed by the one shared filters adapter. The adapter's click handler
 * closes that dialog before reporting the pick, so the callback given to setCallback gets each
 * choice once.
 */
package com.vk.im.ui.components.dialogs_header.vc

import android.app.AlertDialog
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vk.im.engine.models.Profile
import com.vk.im.engine.models.dialogs.DialogsFilter
import com.vk.im.ui.R
import com.vk.im.ui.components.viewcontrollers.popup.dialogs_filter.DialogFiltersAdapter

/**
 * The dialogs header in the messages tab's toolbar: its title names the list's filter, its subtitle
 * the sync state (none once connected). A tap on it offers the filters (all, with the message
 * requests, or unread); the one picked goes to the callback.
 */
class DialogsHeaderVcImpl(private val toolbar: Toolbar) : DialogsHeaderVc {

    private val context = toolbar.context
    private var callback: DialogsHeaderVcCallback? = null
    /**
     * The latest popup shown; cleared when a filter is picked.
     */
    private var popup: AlertDialog? = null
    private val filters = DialogFiltersAdapter().apply {
        // The popup offers just these two entries, whatever filter is set.
        setFilters(listOf(DialogsFilter.ALL, DialogsFilter.UNREAD))
        setOnFilterClick { picked ->
            popup?.dismiss()
            popup = null
            callback?.onFilterChanged(picked)
        }
    }

    init {
        toolbar.setOnClickListener { showFilters() }
    }

    override fun show() {
        toolbar.visibility = View.VISIBLE
    }

    override fun getView(): View = toolbar

    /** The toolbar shows no profiles. */
    override fun setProfiles(profiles: List<out Profile>) {}

    override fun setHeaderInfo(info: HeaderInfo) {
        toolbar.subtitle = when (info) {
            // Null clears the subtitle.
            HeaderInfo.CONNECTED -> null
            HeaderInfo.REFRESHING -> context.getString(R.string.vkim_sync_state_refreshing_dots)
            HeaderInfo.WAIT_FOR_NETWORK -> context.getString(R.string.vkim_sync_state_wait_for_network_dots)
            HeaderInfo.CONNECTING -> context.getString(R.string.vkim_sync_state_connecting_dots)
        }
    }

    override fun setFilter(filter: DialogsFilter) {
        // The list's first filter (all chats, the message requests apart) is marked as all chats.
        filters.setSelectedFilter(if (filter == DialogsFilter.MAIN) DialogsFilter.ALL else filter)
        // ALL and UNREAD have titles of their own; MAIN and every other filter show the messages
        // tab's name. Example: MAIN selects ALL in the popup, but the toolbar title is
        // messages_tab.
        toolbar.title = context.getString(when (filter) {
            DialogsFilter.ALL -> R.string.vkim_dialogs_header_filter_all
            DialogsFilter.UNREAD -> R.string.vkim_dialogs_header_filter_unread
            else -> R.string.messages_tab
        })
    }

    override fun setCallback(callbackProxy: DialogsHeaderVcCallback?) {
        callback = callbackProxy
    }

    private fun showFilters() {
        val list = RecyclerView(context)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = filters
        // A new RecyclerView is built on every opening but reuses the same adapter, so the
        // selection carries over.
        popup = AlertDialog.Builder(context).setView(list).show()
    }
}
