/*
 * Shows a sheet for picking and sending attachments, entered here through a location mode that
 * opens after the location permission is granted. The component holds the sheet's controller
 * through a resettable provider, along with the current PickerState and an outward Callback. The
 * inner presenter forwards the sheet's questions to the state and its send actions to the
 * Callback.
 */
package com.vk.im.ui.components.msg_send.picker

import android.app.Activity
import android.view.View

import androidx.annotation.StringRes

import com.vk.core.util.getValue
import com.vk.core.util.provider
import com.vk.im.engine.ImEngine
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.messages.MsgSendSource
import com.vk.im.ui.R
import com.vk.im.ui.components.msg_send.picker.location.LocationState
import com.vk.im.ui.bridges.ImBridge
import com.vk.im.ui.q.Component
import com.vk.navigation.ActivityLauncher
import com.vk.permission.PermissionHelper

import io.reactivex.disposables.CompositeDisposable

class PickerComponent(
    private val activity: Activity,
    dialogTheme: Int,
    bridge: ImBridge,
    engine: ImEngine,
    launcher: ActivityLauncher,
    hintTextLocation: String? = null,
    source: MsgSendSource = MsgSendSource.Default
) : Component() {

    /**
     * Every member has a default, so implementers override only what they need, and EMPTY
     * overrides nothing.
     */
    interface Callback {
        val caption: CharSequence get() = ""

        fun onClose() {}

        fun sendAttaches(
            caption: CharSequence,
            attaches: List<Attach>,
            title: String?,
            sendAs: MsgSendSource
        ) {
        }

        fun onLongPressSendAttaches(
            text: CharSequence = "",
            attaches: List<Attach>,
            title: String? = null,
            sendAs: MsgSendSource,
            source: View,
            success: (() -> Unit)? = null
        ) {
        }

        companion object {
            val EMPTY: Callback = object : Callback {}
        }
    }

    /**
     * Read at each event, even inside the pending hide lambda of onSendClick, so a replacement
     * applies to that send too.
     */
    var callback: Callback = Callback.EMPTY
    private val vcCallback = VcCallback()
    private val vcProvider = provider { PickerVc(activity, vcCallback) }
    private val vc by vcProvider
    private var pickerState: PickerState = PickerState.empty()
    private var disposables = CompositeDisposable()

    /**
     * Builds the new view first in the sheet container, which must be non-null. It then detaches
     * the old state only if that state is expandable, so the empty state is skipped, and switches
     * pickerState last.
     */
    private fun applyState(newState: PickerState) {
        val view =
            newState.createView(vc.sheetContainer!!)
        if (pickerState.isExpandable()) {
            pickerState.onDetach()
        }
        vc.showContent(view, newState.canSend())
        pickerState = newState
    }

    private fun requestPermission(
        perms: Array<String>,
        @StringRes textRes: Int,
        success: (() ->
        Unit)
    ) {
        PermissionHelper.requestPermissions(activity, perms, textRes, textRes, success, null)
    }

    fun showLocation(text: String?, sendAs: MsgSendSource) {
        requestPermission(
            PermissionHelper.getLocationPermissions(),
            R.string.vkim_permissions_location
        ) {
            // onDestroyView disposes the old set, and a disposed CompositeDisposable disposes
            // anything added to it later, so each open needs a fresh one.
            disposables = CompositeDisposable()
            vcProvider.reset()

            vc.show()

            // Gets the callback value current at this moment, so a later assignment to callback
            // does not reach this state.
            val locationState =
                LocationState(
                    activity,
                    callback,
                    vc,
                    text,
                    sendAs
                )

            applyState(locationState)
        }
    }

    /**
     * Guarded so that a resume before any sheet exists leaves vc alone.
     */
    override fun onResume() {
        super.onResume()
        if (vcProvider.isInitialized()) {
            vc.hide()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        pickerState.onDetach()

        if (vcProvider.isInitialized()) {
            vc.hide()
        }
    }

    /**
     * The host's start and stop map to the state's resume and pause.
     */
    override fun onStart() {
        pickerState.onResume()
    }

    override fun onStop() {
        pickerState.onPause()
    }

    /**
     * Each answer reads pickerState at call time, following whatever state applyState last
     * installed.
     */
    private inner class VcCallback : PickerVc.Presenter {
        override val caption: CharSequence
            get() = callback.caption

        override fun canSend(): Boolean {
            return pickerState.canSend()
        }

        override fun onSendClick() {
            val attaches = pickerState.getAttaches()

            if (attaches.isEmpty()) {
                vc.hide()
            } else {
                // Attaches are taken at click time, while caption, title and source are read only
                // when the hide completes.
                vc.hide {
                    callback.sendAttaches(
                        vc.captionText,
                        attaches,
                        pickerState.title,
                        pickerState.source
                    )
                }
            }
        }

        /**
         * Unlike onSendClick, the sheet stays open when there are attaches, and the pressed view
         * is passed as source.
         */
        override fun onAttachView(view: View) {
            val attaches = pickerState.getAttaches()

            if (attaches.isEmpty()) {
                vc.hide()
            } else {
                callback.onLongPressSendAttaches(
                    vc.captionText,
                    attaches,
                    pickerState.title,
                    pickerState.source,
                    view
                )
            }
        }

        override fun onHide() {
            pickerState.onHide()
        }

        /**
         * Disposing here is why showLocation makes a new CompositeDisposable, and onClose runs
         * last, after the picker has cleared its own state.
         */
        override fun onDestroyView() {
            pickerState.onDetach()
            // The next open starts from the empty state, as the first did (the sheet takes its height from the state).
            pickerState = PickerState.empty()
            vcProvider.release()
            disposables.dispose()
            callback.onClose()
        }

        override fun adjustState(maxHeight: Int): Int {
            return pickerState.adjustHeight(maxHeight)
        }

        override fun onQueryChanged(query: CharSequence) {
            pickerState.onQueryChanged(query)
        }

        override fun canDismiss(): Boolean {
            return pickerState.canDismiss()
        }

        override fun onSlide(offset: Float) {
            pickerState.onSlide(offset)
        }

        override fun isSearchAvailable(): Boolean = pickerState.isSearchVisible()

        override fun onPause() = pickerState.onPause()

        /**
         * The base state returns its argument, so 500 gives 500 unless the current state overrides
         * getMaxHeight.
         */
        override fun getMaxHeight(state: Int): Int = pickerState.getMaxHeight(state)
    }

    companion object
}
