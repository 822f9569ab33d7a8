/*
 * A text view that auto-sizes uniformly between limits read once from its XML configuration. Each
 * setText turns auto-sizing off, applies the maximum size, then posts a call that restores uniform
 * auto-sizing with the same minimum, maximum and step. Each new text therefore starts from the
 * largest size rather than the size left by the previous text.
 */
package com.vk.newsfeed.views

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.TextViewCompat

open class WrapContentAutoSizingTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    /**
     * Clamped to at least 1 because the uniform configuration call rejects a step below 1.
     */
    private val stepGranularity = Math.max(1, TextViewCompat.getAutoSizeStepGranularity(this))
    /**
     * Both limits are in pixels, matching the unit used when they are reapplied.
     */
    private val minTextSize = TextViewCompat.getAutoSizeMinTextSize(this)
    private val maxTextSize = TextViewCompat.getAutoSizeMaxTextSize(this)

    // Auto-sizing is turned off so the text is measured at the maximum size, then re-enabled after layout.
    override fun setText(text: CharSequence?, type: TextView.BufferType?) {
        resetAutoSizeType()
        setTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSize.toFloat())
        super.setText(text, type)
        // Posted rather than run directly, so it runs after the current call returns.
        post {
            applyUniformAutoSize()
        }
    }

    private fun resetAutoSizeType() {
        TextViewCompat.setAutoSizeTextTypeWithDefaults(this, TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE)
    }

    private fun applyUniformAutoSize() {
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this, minTextSize, maxTextSize, stepGranularity, TypedValue.COMPLEX_UNIT_PX)
    }
}
