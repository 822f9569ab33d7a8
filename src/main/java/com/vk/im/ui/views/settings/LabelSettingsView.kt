/*
 * An AppCompatTextView whose only addition is setTitle, which sets the row's text; a null title
 * clears it.
 */
package com.vk.im.ui.views.settings

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** A row of a settings screen that is only its title (an action: leave, return, a link). */
class LabelSettingsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    fun setTitle(title: CharSequence?) {
        text = title
    }
}
