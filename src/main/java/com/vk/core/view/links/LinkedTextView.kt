package com.vk.core.view.links

import android.content.Context
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** A text view whose link spans take taps. */
open class LinkedTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    AppCompatTextView(context, attrs, defStyle) {

    init {
        movementMethod = LinkMovementMethod.getInstance()
    }

    /** Whether a long press offers to copy the text (the system's text selection). */
    fun setCanShowMessageOptions(canShow: Boolean) {
        isLongClickable = canShow
    }
}
