/*
 * Keeps the dialogs header in step with the engine by holding a refresh flag and the last
 * background-sync state, mapping both to a HeaderInfo and pushing it to headerVc. Each setter
 * stores its value and then calls updateHeader, so every change recomputes the header from both
 * fields. observeEvents subscribes to engine invalidate and sync-state events on the main thread
 * and registers both subscriptions with component through addTo.
 */
package com.vk.im.ui.q.f

import com.vk.core.util.DeviceState
import com.vk.im.engine.ImEngine
import com.vk.im.engine.events.OnBgSyncStateUpdateEvent
import com.vk.im.engine.events.OnImEngineInvalidateEvent
import com.vk.im.engine.models.ImBgSyncState
import com.vk.im.engine.models.dialogs.DialogsFilter
import com.vk.im.ui.components.dialogs_header.vc.DialogsHeaderVc
import com.vk.im.ui.components.dialogs_header.vc.HeaderInfo
import com.vk.im.ui.q.Component
import com.vk.im.ui.extensions.addTo
import io.reactivex.functions.Consumer
import io.reactivex.android.schedulers.AndroidSchedulers

class DialogHeaderComponentDelegate(
    private val imEngine: ImEngine,
    private val component: Component,
    private val headerVc: DialogsHeaderVc
) : DialogsHeaderComponent {

    private var refreshing: Boolean = false

    /**
     * Starts as DISCONNECTED, so until a sync event arrives the header shows CONNECTING or
     * WAIT_FOR_NETWORK, depending on the network.
     */
    private var bgSyncState: ImBgSyncState = ImBgSyncState.DISCONNECTED

    private fun computeHeaderInfo(): HeaderInfo {
        return when (bgSyncState) {
            // REFRESHING always shows REFRESHING, whatever the refreshing flag says.
            ImBgSyncState.REFRESHING -> HeaderInfo.REFRESHING
            // Example: with CONNECTED and refreshing set to true the header shows REFRESHING, and
            // after setRefreshing(false) it shows CONNECTED.
            ImBgSyncState.CONNECTED,
            ImBgSyncState.REFRESHED -> if (refreshing) HeaderInfo.REFRESHING else HeaderInfo.CONNECTED
            // While disconnected, a reachable network means a reconnect is pending, so CONNECTING is
            // shown instead of WAIT_FOR_NETWORK.
            ImBgSyncState.DISCONNECTED -> if (DeviceState.isNetworkAvailable()) HeaderInfo.CONNECTING else HeaderInfo.WAIT_FOR_NETWORK
            else -> HeaderInfo.CONNECTING
        }
    }

    override fun showHeader() {
        headerVc.show()
    }

    fun updateHeader() {
        headerVc.setHeaderInfo(computeHeaderInfo())
    }

    fun setBgSyncState(bgSyncState: ImBgSyncState) {
        this.bgSyncState = bgSyncState
        updateHeader()
    }

    override fun applyFilter(filter: DialogsFilter) {
        headerVc.setFilter(filter)
    }

    override fun setRefreshing(refreshing: Boolean) {
        this.refreshing = refreshing
        updateHeader()
    }

    /**
     * An invalidate event only recomputes the header from the stored fields and the current
     * network state.
     */
    override fun observeEvents() {
        imEngine.observeEvents()
                .ofType(OnImEngineInvalidateEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(InvalidateConsumer())
                .addTo(component)

        imEngine.observeEvents()
                .ofType(OnBgSyncStateUpdateEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(BgSyncStateConsumer())
                .addTo(component)
    }

    inner class InvalidateConsumer : Consumer<OnImEngineInvalidateEvent> {
        override fun accept(event: OnImEngineInvalidateEvent) {
            updateHeader()
        }
    }

    inner class BgSyncStateConsumer : Consumer<OnBgSyncStateUpdateEvent> {
        override fun accept(event: OnBgSyncStateUpdateEvent) {
            // Events whose bgSyncState is null are ignored, so the stored state and the header
            // stay unchanged.
            event.bgSyncState?.let { setBgSyncState(it) }
        }
    }
}
