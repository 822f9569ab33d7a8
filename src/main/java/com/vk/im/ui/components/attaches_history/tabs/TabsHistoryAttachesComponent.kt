/*
 * Shows the attachment history of one conversation as five tabs: photos, videos, audio, documents
 * and links. Each tab has its own child component, made once by the factory and kept for the whole
 * life of this component. The view controller that holds the toolbar, pager and tabs is built
 * again for each new view and let go when the view is destroyed. Configuration changes are passed
 * on to every child, and all children are destroyed in onDestroy.
 */
package com.vk.im.ui.components.attaches_history.tabs

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import com.vk.bridges.ImageViewer
import com.vk.core.util.getValue
import com.vk.core.util.resettableLazy
import com.vk.im.engine.ImEngine
import com.vk.im.engine.models.attaches.MediaType
import com.vk.im.ui.bridges.ImBridge
import com.vk.im.ui.q.Component
import com.vk.im.ui.components.attaches_history.attaches.HistoryAttachesComponentFactory

class TabsHistoryAttachesComponent(context: Context, private val callback: VcCallback, bridge: ImBridge, engine: ImEngine, viewer: ImageViewer, convId: Int) : Component() {
    private val factory =
        HistoryAttachesComponentFactory(engine, bridge, viewer, context, convId)

    /**
     * The order of this list sets the tab order. TabsHistoryAttachesVC lists its tracking screens
     * in the same order, so adding a type or moving one means changing both lists.
     */
    private val attachesComponents = listOf(
        MediaType.PHOTO,
        MediaType.VIDEO,
        MediaType.AUDIO,
        MediaType.DOC,
        MediaType.LINK
    ).map(factory::createComponent)

    // Recreated for every new view, released when the view is destroyed
    private val vcHolder = resettableLazy { TabsHistoryAttachesVC(attachesComponents, callback) }
    private val vc by vcHolder

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup, slot: ViewStub?, savedInstanceState: Bundle?): View {
        // The holder is reset before vc is read, so a view created after an earlier onDestroyView
        // gets a new controller and never reuses the views of the old one.
        vcHolder.reset()
        return vc.createView(inflater, parent)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The children are not registered anywhere else here, so this loop is the only way they
        // learn of the change.
        attachesComponents.forEach { component -> component.onConfigurationChanged(newConfig) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        vcHolder.destroy()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The tabs' components end with this one (their loads are let go).
        attachesComponents.forEach { it.destroy() }
    }
}
