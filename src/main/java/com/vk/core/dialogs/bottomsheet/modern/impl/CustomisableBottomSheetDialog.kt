/*
 * Wraps material's BottomSheetDialog so that a separate behavior object can carry the sliding
 * settings and a callback can hear state changes. The settings behavior is never attached to a
 * view: its values are copied once, in the constructor, onto the dialog's own behavior.
 */
package com.vk.core.dialogs.bottomsheet.modern.impl

import android.content.Context
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * The dialog of a modal bottom sheet: material's bottom sheet dialog that slides as the given
 * behavior says and reports each settled state.
 */
class CustomisableBottomSheetDialog(
    context: Context,
    settings: CustomisableBottomSheetBehavior?,
    theme: Int = 0,
    private val onStateChanged: ((CustomisableBottomSheetDialog, View, Int) -> Unit)?
) : BottomSheetDialog(context, theme) {

    init {
        // Null settings leave the dialog's behavior at material's defaults.
        if (settings != null) {
            behavior.skipCollapsed = settings.skipCollapsed
            behavior.peekHeight = settings.peekHeight
            behavior.state = settings.state
            behavior.isDraggable = settings.isDraggable
        }
        // Every settled state goes to onStateChanged; slide offsets are dropped.
        behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                onStateChanged?.invoke(this@CustomisableBottomSheetDialog, bottomSheet, newState)
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        })
    }
}
