/*
 * Adapts a LocationComponent to the picker's state contract. Lifecycle, query and slide events are
 * forwarded to the component, and its callback turns chosen attachments into send requests and
 * search events into expanding or collapsing the picker. The component is built on first access
 * through the lazy, so whichever forwarded call comes first constructs it. The state always
 * reports itself as fullscreen.
 */
package com.vk.im.ui.components.msg_send.picker.location

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.vk.core.util.Screen
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.messages.MsgSendSource
import com.vk.im.ui.components.msg_send.picker.PickerComponent
import com.vk.im.ui.components.msg_send.picker.PickerState
import com.vk.im.ui.components.msg_send.picker.PickerVc

class LocationState(private val activity: Activity,
                    private val pickerCallback: PickerComponent.Callback,
                    private val pickerVc: PickerVc,
                    initialText: String?,
                    source: MsgSendSource) : PickerState(initialText, source) {
    private val locationComponentLazy = lazy { LocationComponent(activity, LocationCallback()) }
    private val locationComponent: LocationComponent
        get() = locationComponentLazy.value

    override fun onQueryChanged(text: CharSequence) {
        locationComponent.onQueryChanged(text)
    }

    override fun onResume() {
        locationComponent.resume()
    }

    override fun onPause() {
        locationComponent.pause()
    }

    override fun onDestroy() {
        locationComponent.destroy()
    }

    override fun createView(container: ViewGroup): View {
        // The component's onViewCreated is called only after its createView has returned the view.
        return locationComponent.createView(container).also { locationComponent.onViewCreated() }
    }

    override fun isSearchVisible(): Boolean {
        return locationComponent.isSearchVisible()
    }

    override fun isFullscreen(): Boolean {
        return true
    }

    override fun onSlide(slideOffset: Float) {
        locationComponent.onSlide(slideOffset)
    }

    override fun getMaxHeight(height: Int): Int {
        // Never smaller than half the screen: on a 2000 px screen a requested 600 yields 1000,
        // while 1200 stays 1200.
        return Math.max(height, Screen.height() / 2)
    }

    inner class LocationCallback : LocationComponent.Callback {
        override fun onSelectAttach(attach: Attach) {
            // The attach is not sent here. Sending is deferred to the picker's dismiss callback,
            // with empty text and this state's title and source.
            pickerVc.setDismissCallback {
                pickerCallback.sendAttaches("", listOf(attach), title, source)
            }
        }

        override fun onAttachAction(attach: Attach, view: View?) {
            // With no anchor view the long-press send is skipped entirely.
            pickerCallback.onLongPressSendAttaches("", listOf(attach), title, source, view ?: return)
        }

        override fun onSearchClick() {
            pickerVc.expandAndDo()
        }

        override fun onSearchHide() {
            pickerVc.expand()
        }

        override fun onSearchClear() {
            pickerVc.collapse()
        }

        override fun onSearchRequest() {
            // Once the picker is expanded, the search view gets focus and the keyboard; the search
            // view may be null, in which case nothing is focused.
            pickerVc.expandAndDo { searchView ->
                searchView?.focusInput()
                searchView?.showKeyboard()
            }
        }
    }
}
