/*
 * Shows the documents tab of the attachment history as a vertical list, built on the shared base
 * controller. This class supplies the strings, a linear layout and a DocAttachAdapter. Tapping an
 * item opens a two-entry popup, and the choice becomes a go-to-message or share call on the
 * component with the tapped HistoryAttach. Preview taps go to the component's openDoc, and clear
 * runs the base cleanup, then dismisses popups.
 */
package com.vk.im.ui.components.attaches_history.attaches.vc

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vk.im.engine.models.attaches.AttachDoc
import com.vk.im.engine.models.attaches.HistoryAttach
import com.vk.im.ui.R
import com.vk.im.ui.components.attaches_history.attaches.DocAttachesComponent
import com.vk.im.ui.components.attaches_history.attaches.adapter.delegates.DocAttachCallback
import com.vk.im.ui.components.attaches_history.attaches.adapters.DocAttachAdapter
import com.vk.im.ui.components.viewcontrollers.popup.PopupVc
import com.vk.im.ui.components.viewcontrollers.popup.h.ActionItem
import com.vk.im.ui.views.adapter_delegate.DelegationAdapter

class DocHistoryAttachesVC(private val context: Context, component: DocAttachesComponent, preloadDistance: Int) : BaseHistoryAttachesVC(component, preloadDistance) {

    /**
     * Lazy, so the popup controller is built on the first item tap or the first clear.
     */
    private val popupVc by lazy { PopupVc(context) }

    /**
     * Resolved once at construction, so the empty text and the title never change afterwards.
     */
    private val emptyListText = context.getString(R.string.vkim_history_attaches_empty_list_doc)

    private val tabTitle: String = context.getString(R.string.vkim_history_attaches_tab_doc)

    override fun getEmptyText(): String = emptyListText

    override fun getTitle(): String = tabTitle
    override val layoutManager: RecyclerView.LayoutManager = LinearLayoutManager(context)
    override val adapter: DelegationAdapter = DocAttachAdapter(context).apply {
        setCallback(object : DocAttachCallback {
            override fun onItemClick(view: View, attach: HistoryAttach) {
                // Ids 1 and 2 are matched by the selection handler below, so the two must stay in
                // step.
                val items = listOf(
                        ActionItem(context, 1, R.drawable.ic_goto_outline_28, R.string.vkim_history_attach_open_msg),
                        ActionItem(context, 2, R.drawable.ic_share_outline_28, R.string.vkim_share)
                )
                popupVc.common.showActionItemsList(view, items) {
                    when (it.id) {
                        // The adapter already hands over a HistoryAttach, so it is passed through
                        // unchanged, and any id other than 1 or 2 does nothing.
                        1 -> component.goToMessage(attach)
                        2 -> component.shareAttach(attach)
                    }
                }
            }

            override fun onPreviewClick(attachDoc: AttachDoc, resId: Int, openImage: (View) -> View) {
                // resId and the openImage function are forwarded untouched, and the component
                // decides how they are used.
                component.openDoc(attachDoc, resId, openImage)
            }
        })
    }

    override fun clear() {
        // Base cleanup removes the scroll listener from a lateinit view, so createView must have
        // run first.
        super.clear()

        popupVc.dismissAll()
    }
}
