/*
 * Passes each selection change, after the base class has handled it, to the one listener set from
 * outside; setting null stops the reports.
 */
package com.vk.common.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/** An edit field that reports when its selection (the cursor) moves. */
open class SelectionChangeEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    private var selectionChangeListener: SelectionChangeListener? = null

    fun setSelectionChangeListener(listener: SelectionChangeListener?) {
        selectionChangeListener = listener
    }

    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        // The base view updates first, so the listener sees the new selection already applied.
        super.onSelectionChanged(selStart, selEnd)
        selectionChangeListener?.onSelectionChanged(selStart, selEnd)
    }

    interface SelectionChangeListener {
        fun onSelectionChanged(selStart: Int, selEnd: Int)
    }
}
