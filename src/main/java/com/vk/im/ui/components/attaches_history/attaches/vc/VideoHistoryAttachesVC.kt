/*
 * Runs the "videos" tab of the attachment history. VideoAttachAdapter receives a callback that
 * forwards clicks to the VideoAttachesComponent. The showMenu method builds a popup from a list of
 * menu entries and reports the chosen entry back to the component. The layout manager depends on
 * orientation and on whether the device is a tablet. updateLayout swaps it on configuration change
 * while keeping roughly the same items in view, and clear closes any open popup after the base
 * cleanup.
 */
package com.vk.im.ui.components.attaches_history.attaches.vc

import android.content.Context
import android.content.res.Configuration
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vk.core.util.Screen
import com.vk.im.engine.models.attaches.HistoryAttach
import com.vk.im.ui.R
import com.vk.im.ui.components.attaches_history.attaches.VideoAttachesComponent
import com.vk.im.ui.components.attaches_history.attaches.adapter.delegates.VideoAttachCallback
import com.vk.im.ui.components.attaches_history.attaches.adapters.VideoAttachAdapter
import com.vk.im.ui.components.attaches_history.attaches.model.video.VideoAttachMenu
import com.vk.im.ui.components.viewcontrollers.popup.PopupVc
import com.vk.im.ui.components.viewcontrollers.popup.h.ActionItem

/**
 * Стандартная v-c вкладки "видео"
 */
class VideoHistoryAttachesVC constructor(
    private val context: Context,
    private val component: VideoAttachesComponent,
    tabIndex: Int
) : BaseHistoryAttachesVC(component, tabIndex) {

    /* #################################################################################################################
    *  ################################################### Components  ################################################
    *  ################################################################################################################
    */
    private val popupVc by lazy { PopupVc(context) }

    /* #################################################################################################################
    *  ##################################################### Resources  ###############################################
    *  ################################################################################################################
    */
    private val emptyListText = context.getString(R.string.vkim_history_attaches_empty_list_video)
    private val tabTitle = context.getString(R.string.vkim_history_attaches_tab_video)

    /* #################################################################################################################
    *  ###################################################### Abstract  ###############################################
    *  ################################################################################################################
    */
    override val adapter = VideoAttachAdapter().apply {
        // Tapping an item asks the component for a menu anchored to the tapped view. onMenuClick
        // opens the video.
        this.setCallback(object : VideoAttachCallback {
            override fun onItemClick(view: View, attach: HistoryAttach) {
                component.showMenu(view, attach)
            }

            override fun onMenuClick(att: HistoryAttach) {
                component.openVideo(att)
            }
        })
    }

    /**
     * Chosen once from the orientation at construction. Later changes go through updateLayout,
     * which sets a new manager on the RecyclerView but leaves this property holding the first one.
     */
    override val layoutManager: RecyclerView.LayoutManager =
        createLayoutManager(context.resources.configuration.orientation)

    /**
     * The base cleanup runs first, then any popup is closed. Reading the lazy popupVc here creates
     * it if it was never used.
     */
    override fun clear() {
        super.clear()
        popupVc.dismissAll()
    }

    override fun getEmptyText(): String {
        return emptyListText
    }

    override fun getTitle(): String {
        return tabTitle
    }

    /* #################################################################################################################
    *  ############################################## Class specific methods  #########################################
    *  ################################################################################################################
    */
    private fun createLayoutManager(orientation: Int): RecyclerView.LayoutManager {
        // The four cases are: a phone in portrait gets a single list, a tablet in portrait gets 2
        // columns, a phone otherwise gets 2 columns, and a tablet otherwise gets 3. Any
        // orientation value other than portrait, including undefined, falls into the landscape
        // branch.
        val isTablet = Screen.isTablet(context)

        return when (orientation) {
            Configuration.ORIENTATION_PORTRAIT -> {
                if (isTablet) {
                    GridLayoutManager(context, 2)
                } else {
                    LinearLayoutManager(context)
                }
            }
            else -> {
                if (isTablet) {
                    GridLayoutManager(context, 3)
                } else {
                    GridLayoutManager(context, 2)
                }
            }
        }
    }

    /**
     * Each ActionItem's id is its index in items, and no icon is given (0). The click handler uses
     * that id as the index back into items. For example, three entries get ids 0, 1 and 2, and
     * choosing the second calls onMenuItemClick with items[1].
     */
    fun showMenu(anchor: View, attach: HistoryAttach, items: List<VideoAttachMenu>) {
        popupVc.common.showActionItemsList(
            anchor,
            items.mapIndexed { index, item ->
                ActionItem(context, index, 0, item.titleId)
            }
        ) { actionItem ->
            component.onMenuItemClick(
                items[actionItem.id],
                attach
            )
        }
    }

    /**
     * Does nothing until the root view exists. newConfig is an orientation value passed straight
     * to createLayoutManager.
     */
    fun updateLayout(newConfig: Int) {
        if (hasRootView()) {
            // The midpoint of the first and last visible positions, using integer division. For
            // example, with first 4 and last 9 it is (4 + 9) / 2 = 6.
            val lastVisiblePosition =
                (findFirstVisiblePosition(requireRecyclerView()) + findLastVisiblePosition(
                    requireRecyclerView()
                )) / 2
            // A new layout manager loses the old scroll position, so the saved midpoint is
            // restored on the next line.
            requireRecyclerView().layoutManager = createLayoutManager(newConfig)
            // The list is scrolled so that the item from the middle of the old view is on screen
            // again after the switch.
            requireRecyclerView().scrollToPosition(lastVisiblePosition)
        }
    }
}
