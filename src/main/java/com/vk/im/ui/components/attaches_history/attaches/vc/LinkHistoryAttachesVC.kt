/*
 * Runs the "links" tab of the attachment history. A LinkAttachAdapter gets a callback that sends
 * every click to the LinkAttachesComponent. A tap on an item opens a popup with three actions, and
 * the chosen one's id is mapped back to a component call. The open and copy buttons call the
 * component directly. The popup is created lazily on first use and is dismissed after the base
 * class clears its state.
 */
package com.vk.im.ui.components.attaches_history.attaches.vc

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vk.im.engine.models.attaches.AttachLink
import com.vk.im.engine.models.attaches.HistoryAttach
import com.vk.im.ui.R
import com.vk.im.ui.components.attaches_history.attaches.LinkAttachesComponent
import com.vk.im.ui.components.attaches_history.attaches.adapter.delegates.LinkAttachCallback
import com.vk.im.ui.components.attaches_history.attaches.adapters.LinkAttachAdapter
import com.vk.im.ui.components.viewcontrollers.popup.PopupVc
import com.vk.im.ui.components.viewcontrollers.popup.h.ActionItem
import com.vk.im.ui.views.adapter_delegate.DelegationAdapter

/**
 * Стандартная v-c вкладки "ссылки"
 */
class LinkHistoryAttachesVC constructor(
    private val context: Context,
    component: LinkAttachesComponent,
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
    private val emptyListText = context.getString(R.string.vkim_history_attaches_empty_list_link)
    /**
     * Both strings are read from the context once, at construction, so they stay fixed for the
     * life of this object.
     */
    private val tabTitle = context.getString(R.string.vkim_history_attaches_tab_link)

    /* #################################################################################################################
    *  ###################################################### Abstract  ###############################################
    *  ################################################################################################################
    */
    override val adapter: DelegationAdapter = LinkAttachAdapter().apply {
        // The callback is attached inside apply, so the adapter already has it when it is assigned
        // to the overridden property.
        this.setCallback(object : LinkAttachCallback {
            override fun onItemClick(view: View, attach: HistoryAttach) {
                // This is usually where popupVc is first read, which creates the PopupVc. The list
                // is positioned against the tapped view.
                popupVc.common.showActionItemsList(
                    view, listOf(
                        ActionItem(context, 1, R.drawable.ic_goto_outline_28, R.string.vkim_history_attach_open_msg),
                        ActionItem(context, 2, R.drawable.ic_share_outline_28, R.string.vkim_share),
                        ActionItem(context, 3, R.drawable.ic_copy_outline_28, R.string.vkim_copy_link)
                    )
                ) {
                    // The ids 1, 2 and 3 here must match the ids given to the ActionItems above,
                    // or a choice would run the wrong action or none.
                    when (it.id) {
                        // Jumps to the message that holds this attachment.
                        1 -> component.goToMessage(attach)
                        2 -> component.shareAttach(attach)
                        // This path takes the link out of the HistoryAttach wrapper, while the
                        // direct buttons below already receive an AttachLink.
                        3 -> component.copyLink(attach.attach as AttachLink)
                    }
                }
            }

            // The inline open button skips the popup and goes straight to the component.
            override fun onOpenClick(link: AttachLink) {
                component.openLink(link)
            }

            // The inline copy button does the same as popup action 3, without showing the menu.
            override fun onCopyClick(link: AttachLink) {
                component.copyLink(link)
            }
        })
    }

    /**
     * A plain vertical list, built once with this controller.
     */
    override val layoutManager: RecyclerView.LayoutManager = LinearLayoutManager(context)

    /**
     * The base cleanup runs first, then any popup still open is closed. Because popupVc is lazy,
     * reading it here creates a PopupVc if none was shown before.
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
}
