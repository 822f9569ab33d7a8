/*
 * Drives a conversation's business-notify bar. It holds the current dialog in a state object,
 * loads fresh copies through the engine, and pushes each one to a view controller and to the
 * component callback. setValue starts observation: it sets the pending flag, subscribes to engine
 * events and begins a cache reload. Reload results and onDialogsLoaded then update the state and
 * UI on the main thread, while reset or onDestroy clear everything. Clicks in the view controller
 * become an engine command or a bridge call.
 */
package com.vk.im.ui.components.dialog_business_notify

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub

import androidx.annotation.UiThread

import com.vk.core.concurrent.VkExecutors
import com.vk.im.engine.ImEngine
import com.vk.im.engine.commands.dialogs.DialogBusinessNotifyInfoVisibilityChangeCmd
import com.vk.im.engine.commands.dialogs.DialogsGetByIdArgs
import com.vk.im.engine.commands.dialogs.DialogsGetByIdCmd
import com.vk.im.engine.models.EntityIntMap
import com.vk.im.engine.models.EntityValue
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.dialogs.DialogExt
import com.vk.im.ui.components.dialog_business_notify.vc.DialogBusinessNotifyVc
import com.vk.im.ui.components.dialog_business_notify.vc.DialogBusinessNotifyVcCallback
import com.vk.im.ui.bridges.ImBridge
import com.vk.im.ui.q.Component

import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * State is read and written without locking, and Rx results are moved to the main thread before
 * they touch it.
 */
@UiThread
class DialogBusinessNotifyComponent(context: Context, imEngine: ImEngine, bridge: ImBridge) : Component() {
    /**
     * Forwards view clicks to the component; releaseVc detaches it by setting the callback to
     * null.
     */
    private inner class VcCallbackImpl : DialogBusinessNotifyVcCallback {
        override fun onCloseClick() {
            hideInfo()
        }

        override fun onDetailsClick() {
            openInfo()
        }
    }

    // Args
    private val context: Context = context

    // State
    private val state = DialogBusinessNotifyComponentState()

    /**
     * Non-null only between onCreateView and onDestroyView, so every render call checks it first.
     */
    private var vc: DialogBusinessNotifyVc? = null

    // Callback
    private var callback: DialogBusinessNotifyComponentCallback? = null

    // Rx
    private val disposables = CompositeDisposable()

    private val imEngine: ImEngine

    private val bridge: ImBridge

    /**
     * Reads visibility from the last held dialog and gives false when there is no dialog or its
     * value is null.
     */
    fun isBusinessNotifyShown(): Boolean {
        return state.dialogValue?.value?.businessNotifyInfoVisible ?: false
    }

    fun setCallback(callback: DialogBusinessNotifyComponentCallback?) {
        this.callback = callback
    }

    fun setDialog(dialog: DialogExt?) {
        setValue(dialog?.entity)
    }

    /**
     * A pending observation is torn down first, so subscriptions never pile up. A null value then
     * leaves the component reset, while a non-null one restarts observation.
     */
    fun setValue(dialogValue: EntityValue<Dialog>?) {
        if (state.isPending) {
            reset()
        }
        if (dialogValue != null) {
            observeValue(dialogValue)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup, stub: ViewStub?, savedInstanceState: Bundle?): View {
        val vc: DialogBusinessNotifyVc = createVc(inflater, parent)
        this.vc = vc
        return vc.getRootView()
    }

    override fun onDestroy() {
        reset()
        disposables.dispose()
    }

    override fun onDestroyView() {
        vc?.let { releaseVc(it) }
        vc = null
    }

    fun onDialogsLoaded(dialogs: EntityIntMap<Dialog>) {
        val id = state.dialogValue?.value?.id
        // Only the id of the currently held dialog is looked up, and only when the map does not
        // mark it as not cached.
        if (id != null && !dialogs.isNotCached(id)) {
            val dialog: EntityValue<Dialog> = dialogs.getEntity(id)
            state.dialogValue = dialog

            refreshUi()
        }
    }

    private fun refreshUi() {
        // Nothing is rendered unless setValue has started observation and reset has not run since.
        if (!state.isPending) return

        val dialogValue = state.dialogValue
        if (dialogValue == null) {
            vc?.let { applyDialog(it, null) }
            callback?.onVisibilityChanged(false)
            return
        }

        // Trigger actual loading
        if (dialogValue.isInvalid()) {
            // The invalid value is still shown below while the ACTUAL reload runs; that reload's
            // result calls refreshUi again.
            reload(Source.ACTUAL)
        }

        vc?.let { applyDialog(it, dialogValue.value) }
        callback?.onVisibilityChanged(dialogValue.value?.businessNotifyInfoVisible ?: false)
    }

    private fun applyDialog(vc: DialogBusinessNotifyVc, dialog: Dialog?) {
        // When the bridge reports the feature as disabled, the controller gets null whatever the
        // dialog is.
        vc.handleData(if (isBusinessNotifyEnabled()) dialog else null)
    }

    fun reload(source: Source) {
        // Without a dialog id there is nothing to load, so the call does nothing.
        val id = state.dialogValue?.value?.id ?: return

        // CACHE reads run on the cache scheduler; ACTUAL and any other source use the network
        // scheduler.
        val scheduler = when (source) {
            Source.CACHE -> VkExecutors.cacheScheduler()
            Source.ACTUAL -> VkExecutors.networkScheduler()
            else -> VkExecutors.networkScheduler()
        }

        // On error, the bar is cleared and the error is passed to the controller. The subscription
        // is kept in disposables, so reset cancels a load that is still in flight.
        loadDialog(id, source)
                .subscribeOn(scheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onSuccess = {
                            state.dialogValue = it
                            refreshUi()
                        },
                        onError = {
                            vc?.let { applyDialog(it, null) }
                            vc?.handleError(it)
                        }).addTo(disposables)
    }

    private fun loadDialog(dialogId: Int, source: Source): Single<EntityValue<Dialog>> {
        // The map result is narrowed to the single entry for dialogId.
        return imEngine.submitSingle(DialogsGetByIdCmd(DialogsGetByIdArgs(dialogId, source, true, TAG)))
                .map(DialogValueByIdFunction(dialogId))
    }

    private fun observeValue(dialogValue: EntityValue<Dialog>) {
        // Pending must be set before reload, because refreshUi ignores results while it is false.
        state.isPending = true
        state.dialogValue = dialogValue

        // Subscribe to refresh
        val disposable = imEngine.observeEvents()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(EventConsumer(this))
        disposable.addTo(disposables)

        // Start reloading
        reload(Source.CACHE)

        // Shows the passed value at once, before the cache reload returns.
        vc?.let { renderFromState(it) }
    }

    private fun reset() {
        // clear cancels the subscriptions but keeps the container usable for the next
        // observeValue; onDestroy then disposes it for good.
        disposables.clear()
        state.dialogValue = null
        state.isPending = false
        vc?.let { renderFromState(it) }
    }

    private fun createVc(inflater: LayoutInflater, parent: ViewGroup): DialogBusinessNotifyVc {
        val vc: DialogBusinessNotifyVc = DialogBusinessNotifyVc(inflater, parent)

        vc.setCallback(VcCallbackImpl())

        // A controller created while a dialog is already held shows that dialog immediately.
        renderFromState(vc)

        return vc
    }

    private fun renderFromState(vc: DialogBusinessNotifyVc) {
        val dialog = state.dialogValue?.value
        applyDialog(vc, dialog)
    }

    private fun releaseVc(vc: DialogBusinessNotifyVc) {
        vc.setCallback(null)
        vc.onHide()
    }

    //
    // UI actions
    //

    private fun hideInfo() {
        val dialogId = state.dialogValue?.value?.id
        if (dialogId != null) {
            // The bar is not changed here; it updates only when a newer dialog value reaches
            // refreshUi.
            imEngine.submit(DialogBusinessNotifyInfoVisibilityChangeCmd(dialogId, false, TAG))
        }
    }

    private fun openInfo() {
        val notifyInfo = state.dialogValue?.value?.businessNotifyInfo
        if (notifyInfo != null) {
            bridge.businessNotify().open(context, notifyInfo, "conversation_bar")
        }
    }


    private fun isBusinessNotifyEnabled(): Boolean {
        return bridge.businessNotify().isEnabled()
    }

    companion object {
        /**
         * Passed as the tag of both engine requests this component makes.
         */
        private val TAG = DialogBusinessNotifyComponent::class.java.simpleName!!
    }

    init {
        this.imEngine = imEngine
        this.bridge = bridge
    }
}
