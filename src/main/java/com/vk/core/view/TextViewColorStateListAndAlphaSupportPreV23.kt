package com.vk.core.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A text view whose text colour may be a state list with alpha in its colours (what older
 * platforms could not draw); on this platform a plain text view does it.
 */
open class TextViewColorStateListAndAlphaSupportPreV23 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs)
