/*
 * A Material bottom sheet behaviour with a fixed gap above the expanded sheet. It also offers a
 * callback base with an empty onSlide and a typed lookup of a view's behaviour.
 */
package com.vk.core.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * The app's bottom sheet behaviour: Material's, with the expanded sheet kept [setOffset] pixels
 * below the top of its parent. States as Material's (3 expanded, 4 collapsed, 5 hidden).
 */
open class VkBottomSheetBehavior<V : View> : BottomSheetBehavior<V> {

    constructor() : super()

    /**
     * This constructor is needed when the behaviour is named in a layout, since CoordinatorLayout
     * inflates behaviours with this signature.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /** The expanded sheet stops [offset] pixels below the top of its parent. */
    fun setOffset(offset: Int) {
        // Material uses expandedOffset only when the sheet does not fit its contents, so that mode
        // is switched off first.
        isFitToContents = false
        expandedOffset = offset
    }

    /** A callback that hears of state changes; slides it may ignore. */
    abstract class BottomSheetCallback : BottomSheetBehavior.BottomSheetCallback() {
        override fun onSlide(bottomSheet: View, slideOffset: Float) {
        }
    }

    companion object {
        /** The behaviour of [view], which must be a child of a CoordinatorLayout with this behaviour. */
        @Suppress("UNCHECKED_CAST")
        fun <V : View> from(view: V): VkBottomSheetBehavior<V> {
            // Both checks throw IllegalArgumentException rather than return null. The generic cast
            // itself is unchecked.
            val params = view.layoutParams as? CoordinatorLayout.LayoutParams
                ?: throw IllegalArgumentException("The view is not a child of CoordinatorLayout")
            return params.behavior as? VkBottomSheetBehavior<V>
                ?: throw IllegalArgumentException("The view is not associated with VkBottomSheetBehavior")
        }
    }
}
