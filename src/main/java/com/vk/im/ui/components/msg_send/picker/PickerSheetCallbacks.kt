/*
 * Connects the bottom sheet's lifecycle to the picker's shared state on PickerVc. addControlsView
 * inflates the controls, stores the caption, buttons, anchor, preview and search views on the
 * picker, and hands their events to small handler objects built around this instance. Later
 * callbacks read those fields: onSlide fades the search preview in near full expansion, and
 * onExpanded runs a queued action. onDismiss stops subscriptions, drops the view references and
 * tells the presenter the view is gone, so addControlsView must run again before the fields are
 * used.
 */
package com.vk.im.ui.components.msg_send.picker

import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import com.vk.core.dialogs.bottomsheet.BottomSheetViewer
import com.vk.core.util.Screen
import com.vk.core.view.search.ModernSearchView
import com.vk.extensions.onClick
import com.vk.extensions.onLongClick
import com.vk.extensions.onTextChange
import com.vk.im.ui.R
import com.vk.core.extensions.addTo
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

class BottomSheetCallbacks(internal val picker: PickerVc) : BottomSheetViewer.Callback {

    private val vc: PickerVc get() = picker

    override fun onSlide(offset: Float) {

        vc.apply {
            if (offset > 0.9f && presenter.isSearchAvailable()) {
                // The preview only appears over the last tenth of the slide and fades in across
                // it. For example, offset 0.95 gives 10 × 0.05 = 0.5, and offset 1.0 gives 1.0;
                // the min keeps alpha at or below 1.
                val alpha = Math.min(10 * (offset - 0.9f), 1f)
                previewView?.visibility = View.VISIBLE
                previewView?.alpha = alpha
            } else {
                previewView?.visibility = View.INVISIBLE
            }

            onSlide(offset)
        }
    }

    override fun onExpanded() {
        // The queued action runs once, on the first expansion after it was set. Clearing it
        // afterwards stops later expansions from running it again.
        vc.pendingAction?.invoke()
        vc.pendingAction = null
    }

    override fun onContainerAttached(view: ViewGroup) {
        vc.sheetContainer = view
    }

    override fun addControlsView(container: ViewGroup) {
        val view = vc.layoutInflater.inflate(R.layout.vkim_msg_send_picker_controls, container, true)

        // Caption
        val captionView: EditText = view.findViewById(R.id.vkim_caption_view)
        vc.captionView = captionView
        vc.captionView.setText(vc.presenter.caption)
        // Places the cursor after the restored caption so typing continues at its end.
        vc.captionView.setSelection(vc.presenter.caption.length)

        vc.captionView.onFocusChangeListener = ShowOnFocusListener(this)
        captionView.onTextChange(CaptionClickHandler(this))

        vc.anchorView = view.findViewById(R.id.vkim_caption_separator)

        // Buttons
        vc.sendButton = view.findViewById(R.id.vkim_send_btn)
        vc.confirmButton = view.findViewById(R.id.vkim_confirm_btn)
        vc.confirmButton?.onClick(ConfirmButtonClick(this))
        vc.sendButton.onClick(SendButtonClick(this))
        vc.sendButton.onLongClick(SendButtonLongClick(this))

        // Search
        vc.previewView = view.findViewById(R.id.vkim_picker_search_container)
        val searchView = view.findViewById<ModernSearchView>(R.id.vkim_picker_search)
        // Skips the first emission and waits until typing has paused for 400 ms before handing the
        // query on, on the main thread. The subscription is added to vc.disposables, so onDismiss
        // stops it.
        searchView.textChanges()
                .skip(1L)
                .debounce(400L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(QueryConsumer<Unit>(this)).addTo(vc.disposables)

        searchView.setFocusChangeListener(SearchFocusListener(this))

        // Back button
        searchView.setOnActionBackListener(BackPressAction(this))
        // Uses the same listener for the action icon as for the back action, so both do the same
        // thing.
        searchView.setOnActionIcon(
                searchView.onActionBackListener)

        // Mic
        searchView.setVoiceIsAvailable(false)

        vc.searchView = searchView
    }

    override fun onBeforeShow() {
        super.onBeforeShow()
    }

    override fun getLayoutParams(): WindowManager.LayoutParams {
        return super.getLayoutParams()
    }

    override fun onDismiss() {
        // Clears the subscriptions before the view fields are nulled, so the debounced search
        // cannot deliver into a dismissed sheet.
        vc.disposables.clear()
        vc.onDismiss?.invoke()
        // The dismiss callback fires once and is then dropped.
        vc.onDismiss = null
        vc.sheetContainer = null

        vc.confirmButton = null

        vc.sheetContainer = null
        vc.searchView = null
        vc.previewView = null

        vc.presenter.onDestroyView()
    }

    override fun onPause() {
        vc.presenter.onPause()
    }

    override fun getTopOffset(): Int {
        return super.getTopOffset()
    }

    override fun isSwipeable(): Boolean {
        return vc.presenter.isSwipeable()
    }

    override fun getMinPeekHeight(): Int {
        // The minimum peek height is 48 dp, converted to pixels for the current screen.
        return Screen.dp(48)
    }

    override fun getMaxHeight(): Int {
        // The maximum height depends on the picker's current state, so it can differ from one
        // state to another.
        return vc.presenter.getMaxHeight(vc.pickerState)
    }
}
