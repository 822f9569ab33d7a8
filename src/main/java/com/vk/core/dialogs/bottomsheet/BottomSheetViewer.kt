/*
 * show builds a frame that holds the content container with the controls frame stacked over it,
 * and lets the callback fill both. It then makes a BottomSheetDialog sized by getMaxHeight and
 * getTopOffset, and keeps the dialog and its behavior in fields. State changes and slides of the
 * behavior are relayed to the callback. setExpanded and hide act through the stored fields, which
 * are null before show and after dismissal. Each show makes a new dialog, and a dismissal clears
 * the fields only while they still hold that dialog.
 */
package com.vk.core.dialogs.bottomsheet

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * A sheet over the screen that slides up from the bottom (Material's bottom sheet dialog): the
 * content's container, with the controls the [Callback] adds over it. It shows peeked (collapsed)
 * or expanded to its full height; a swipe down hides it when the callback allows.
 */
class BottomSheetViewer(private val activity: Activity, private val callback: Callback) {

    /** What the sheet asks of its owner and tells it. */
    interface Callback {
        /** The sheet moved: 0 when peeked, 1 when fully expanded. */
        fun onSlide(offset: Float) {}

        /** The sheet settled expanded to its full height. */
        fun onExpanded() {}

        /** The container of the sheet's content. */
        fun onContainerAttached(view: ViewGroup) {}

        /** Adds the sheet's controls into [container], over the content. */
        fun addControlsView(container: ViewGroup) {}

        fun onBeforeShow() {}

        /** The sheet's window size. */
        fun getLayoutParams(): WindowManager.LayoutParams =
            WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        /** The sheet is gone. */
        fun onDismiss() {}

        /** The sheet's screen is paused. */
        fun onPause() {}

        /** Room left above the expanded sheet, px. */
        fun getTopOffset(): Int = 0

        /** Whether a swipe down hides the sheet. */
        fun isSwipeable(): Boolean = true

        /** The least height of the peeked sheet, px. */
        fun getMinPeekHeight(): Int = 0

        /** The sheet's height, px (0 or less: as its content). */
        fun getMaxHeight(): Int = 0
    }

    private var dialog: BottomSheetDialog? = null
    private var behavior: BottomSheetBehavior<*>? = null

    val isShown: Boolean get() = dialog?.isShowing == true

    /** Builds the sheet with its content's container and controls, and shows it peeked. */
    fun show() {
        val root = FrameLayout(activity)
        val content = FrameLayout(activity)
        root.addView(content, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        val controls = FrameLayout(activity)
        // Added second, so the controls draw over the content and get touches first.
        root.addView(controls, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        callback.onContainerAttached(content)
        callback.addControlsView(controls)

        val dialog = BottomSheetDialog(activity)
        val height = callback.getMaxHeight()
        // With getMaxHeight 1800 and getTopOffset 200 the content is 1600px tall; with 0 it wraps
        // its content.
        dialog.setContentView(root, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            if (height > 0) height - callback.getTopOffset() else ViewGroup.LayoutParams.WRAP_CONTENT))
        dialog.setOnDismissListener {
            // A later show replaces the fields, so an older dialog's late dismissal must not clear
            // the newer one's.
            if (this.dialog === dialog) {
                this.dialog = null
                behavior = null
            }
            // Called for every dismissal, whichever dialog it was.
            callback.onDismiss()
        }
        // The peek uses the full getMaxHeight, not the height less the top offset: 1800 gives
        // 900px, raised to getMinPeekHeight when that is larger.
        val behavior = dialog.behavior
        behavior.isHideable = callback.isSwipeable()
        // Peeked, the sheet takes half its height (half the screen when it is as tall as its content).
        behavior.peekHeight = Math.max(callback.getMinPeekHeight(), (if (height > 0) height else com.vk.core.util.Screen.height()) / 2)
        behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_EXPANDED) callback.onExpanded()
                // A swipe to hidden closes the dialog, so the dismiss listener above runs.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) dialog.dismiss()
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) = callback.onSlide(slideOffset)
        })
        this.dialog = dialog
        this.behavior = behavior
        // The fields are already set, so the callback can call setExpanded from here.
        callback.onBeforeShow()
        dialog.show()
    }

    /** Expanded to the full height, or peeked. */
    fun setExpanded(expanded: Boolean) {
        // Before show, or after dismissal, this does nothing.
        val behavior = behavior ?: return
        val state = if (expanded) BottomSheetBehavior.STATE_EXPANDED else BottomSheetBehavior.STATE_COLLAPSED
        // The behavior reports no change when the state already matches, so onExpanded is called
        // here to keep the callback told.
        if (behavior.state == state) {
            if (expanded) callback.onExpanded()
            return
        }
        behavior.state = state
    }

    fun expand() = setExpanded(true)

    /** Hides the sheet: it is dismissed ([animated]: as the dialog's window animates away). */
    fun hide(animated: Boolean) {
        // Set before dismiss so that the closing window uses it.
        dialog?.window?.setWindowAnimations(if (animated) android.R.style.Animation_InputMethod else 0)
        dismiss()
    }

    fun dismiss() {
        dialog?.dismiss()
    }
}
