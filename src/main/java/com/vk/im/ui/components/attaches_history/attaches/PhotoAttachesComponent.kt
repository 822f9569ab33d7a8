/*
 * Makes the attachment-history tab a grid of photos. A tap opens the root bridge's photo viewer at
 * the tapped row; a long press shows a two-item popup that leads to the base class's goToMessage
 * or shareAttach.
 */
package com.vk.im.ui.components.attaches_history.attaches

import android.content.Context
import com.vk.bridges.ImageViewer
import com.vk.im.engine.ImEngine
import com.vk.im.engine.models.attaches.AttachImage
import com.vk.im.engine.models.attaches.HistoryAttach
import com.vk.im.engine.models.attaches.MediaType
import com.vk.im.ui.R
import com.vk.im.ui.bridges.ImBridge
import com.vk.im.ui.components.attaches_history.attaches.model.simple.SimpleAttachesModel
import com.vk.im.ui.components.attaches_history.attaches.vc.HistoryAttachesVC
import com.vk.im.ui.components.attaches_history.attaches.vc.PhotoHistoryAttachesVC
import com.vk.im.ui.components.viewcontrollers.popup.PopupVc
import com.vk.im.ui.components.viewcontrollers.popup.h.ActionItem
import com.vk.im.ui.p.ImRootBridgeHolder

/**
 * Attachment history of photos, in a grid: a tap opens the photo in the app's photo viewer (the
 * root bridge's), a long press offers its message and sharing.
 */
class PhotoAttachesComponent(
    private val imageViewer: ImageViewer,
    engine: ImEngine,
    bridge: ImBridge,
    private val context: Context,
    type: MediaType,
    peerId: Int
) : HistoryAttachesComponent(engine, bridge, context, type, peerId) {

    override val model = SimpleAttachesModel()

    /**
     * Created on first use and dismissed with the view, so no popup outlives it.
     */
    private val popupVc by lazy { PopupVc(context) }

    override fun createViewController(): HistoryAttachesVC = PhotoHistoryAttachesVC(context, this, 100)

    /**
     * Null for a row past the end or for a row that is not a photo, so both handlers then do
     * nothing.
     */
    private fun photoAt(position: Int): HistoryAttach? =
        model.state.items.getOrNull(position)?.historyAttach?.takeIf { it.attach is AttachImage }

    /** The photo at [position] in the viewer, with the others of the list to swipe through. */
    fun openPhoto(position: Int) {
        val attach = photoAt(position)?.attach as? AttachImage ?: return
        val url = attach.remoteImage?.getUrl() ?: return
        // The viewer gets the row's position and the count of all loaded items.
        ImRootBridgeHolder.getBridge().photoViewerBridge.openPhotoViewer(context, url, position, model.state.items.size)
    }

    fun handlePhotoLongClick(position: Int) {
        val attach = photoAt(position) ?: return
        val items = listOf(
            ActionItem(context, 1, R.drawable.ic_goto_outline_28, R.string.vkim_history_attach_open_msg),
            ActionItem(context, 2, R.drawable.ic_share_outline_28, R.string.vkim_share)
        )
        // Ids 1 and 2 tie each menu row to its action in the callback; changing one means changing
        // the other.
        popupVc.common.showActionItemsList(null, items) {
            when (it.id) {
                1 -> goToMessage(attach)
                2 -> shareAttach(attach)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        popupVc.dismissAll()
    }
}
