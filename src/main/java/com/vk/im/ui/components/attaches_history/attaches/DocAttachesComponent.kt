/*
 * Makes the attachment-history tab show documents. It supplies the list model and a document view
 * controller, and passes each opened document, with the screen's context, to the root bridge's
 * attachment opener.
 */
package com.vk.im.ui.components.attaches_history.attaches

import android.content.Context
import android.view.View
import com.vk.bridges.ImageViewer
import com.vk.im.engine.ImEngine
import com.vk.im.engine.models.attaches.AttachDoc
import com.vk.im.engine.models.attaches.MediaType
import com.vk.im.ui.bridges.ImBridge
import com.vk.im.ui.components.attaches_history.attaches.model.simple.SimpleAttachesModel
import com.vk.im.ui.components.attaches_history.attaches.vc.DocHistoryAttachesVC
import com.vk.im.ui.components.attaches_history.attaches.vc.HistoryAttachesVC
import com.vk.im.ui.p.ImRootBridgeHolder

/**
 * Attachment history of documents, a list: a tap opens the document as the chat opens one
 * (the root bridge's attachment opener); its menu offers its message and sharing.
 */
class DocAttachesComponent(
    engine: ImEngine,
    bridge: ImBridge,
    private val context: Context,
    private val imageViewer: ImageViewer,
    type: MediaType,
    peerId: Int
) : HistoryAttachesComponent(engine, bridge, context, type, peerId) {

    /**
     * Each component gets a fresh model, so the loaded list lives and dies with this tab.
     */
    override val model = SimpleAttachesModel()

    /**
     * Called once, through the base class's lazy vc, and given this component.
     */
    override fun createViewController(): HistoryAttachesVC = DocHistoryAttachesVC(context, this, 100)

    /**
     * Opens [attachDoc]; [position] is its row, [openImage] finds the view in a row that a
     * picture viewer would open from (no such viewer is in the app: documents open as files).
     */
    fun openDoc(attachDoc: AttachDoc, position: Int, openImage: (View) -> View) {
        ImRootBridgeHolder.getBridge().attachesBridge.openAttach(context, attachDoc)
    }
}
