/*
 * Shows the audio tab of a chat's attachment history as a vertical list, built on the shared base
 * controller, which supplies the layout, paging and refresh. This class adds the empty-state text,
 * the tab title, a linear layout and an AudioAttachAdapter. Tapping an item opens a two-entry
 * popup, and the choice becomes a go-to-message or share call on the component for that audio.
 * Play taps are forwarded unchanged, and clear runs the base cleanup before dismissing popups.
 */
package com.vk.im.ui.components.attaches_history.attaches.vc

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vk.im.engine.models.attaches.HistoryAttach
import com.vk.im.ui.R
import com.vk.im.ui.components.attaches_history.attaches.AudioAttachesComponent
import com.vk.im.ui.components.attaches_history.attaches.adapter.delegates.AudioAttachCallback
import com.vk.im.ui.components.attaches_history.attaches.adapters.AudioAttachAdapter
import com.vk.im.ui.components.attaches_history.attaches.model.audio.AudioAttachListItem
import com.vk.im.ui.components.viewcontrollers.popup.PopupVc
import com.vk.im.ui.components.viewcontrollers.popup.h.ActionItem
import com.vk.im.ui.views.adapter_delegate.DelegationAdapter

class AudioHistoryAttachesVC(context: Context, component: AudioAttachesComponent, preloadDistance: Int) : BaseHistoryAttachesVC(component, preloadDistance) {

    /**
     * Lazy, so the popup controller is built on the first item tap or the first clear, whichever
     * happens first.
     */
    private val popupVc by lazy { PopupVc(context) }

    /**
     * Both strings are resolved once at construction, so getEmptyText and getTitle return the same
     * text for the controller's whole lifetime.
     */
    private val emptyListText = context.getString(R.string.vkim_history_attaches_empty_list_audio)

    private val tabTitle: String = context.getString(R.string.vkim_history_attaches_tab_audio)

    override fun getEmptyText(): String = emptyListText

    override fun getTitle(): String = tabTitle
    override val layoutManager: RecyclerView.LayoutManager = LinearLayoutManager(context)
    override val adapter: DelegationAdapter = AudioAttachAdapter().apply {
        setCallback(object : AudioAttachCallback {
            override fun onItemClick(view: View, item: AudioAttachListItem) {
                // Ids 1 and 2 are the keys the selection handler below matches on, so changing one
                // means changing its branch too.
                val items = listOf(
                        ActionItem(context, 1, R.drawable.ic_goto_outline_28, R.string.vkim_history_attach_open_msg),
                        ActionItem(context, 2, R.drawable.ic_share_outline_28, R.string.vkim_share)
                )
                popupVc.common.showActionItemsList(view, items) {
                    when (it.id) {
                        // A HistoryAttach is built from the list item's message id and audio for
                        // each choice, and ids other than 1 and 2 fall through the when and do
                        // nothing.
                        1 -> component.goToMessage(HistoryAttach(item.msgVkId, item.attachAudio))
                        2 -> component.shareAttach(HistoryAttach(item.msgVkId, item.attachAudio))
                    }
                }
            }

            override fun onPlayClick(item: AudioAttachListItem) {
                // Playback is left to the component, which receives the whole list item rather
                // than a HistoryAttach.
                component.onAttachItemClick(item)
            }
        })
    }

    override fun clear() {
        // Base cleanup detaches the preload scroll listener from a lateinit view, so createView
        // must have run before clear.
        super.clear()

        popupVc.dismissAll()
    }
}
