/*
 * Wraps one SwitchCompat that fills the row's width and takes its label from the layout's
 * android:text. Checked state, enabled state and the change listener are all forwarded straight to
 * that switch.
 */
package com.vk.common.view.settings

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.CompoundButton
import android.widget.FrameLayout
import androidx.appcompat.widget.SwitchCompat

/**
 * A settings row: its title (the layout's android:text) and a switch. The switch can be turned
 * off for taps ([setButtonEnabled]) while the row stays shown.
 */
class SettingsSwitchView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private val switch = SwitchCompat(context)

    init {
        // Only android:text is read; index 0 is that attribute's slot in the one-entry array, and
        // getText gives null when the layout sets none, leaving the switch unlabelled.
        val a = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.text))
        switch.text = a.getText(0)
        // The TypedArray must not be read after recycle.
        a.recycle()
        addView(switch, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL))
    }

    fun isChecked(): Boolean = switch.isChecked

    fun setChecked(checked: Boolean) {
        // When this changes the state, the listener set through setOnCheckedChangesListener fires
        // as well.
        switch.isChecked = checked
    }

    fun setButtonEnabled(enabled: Boolean) {
        switch.isEnabled = enabled
    }

    fun setOnCheckedChangesListener(listener: CompoundButton.OnCheckedChangeListener?) {
        switch.setOnCheckedChangeListener(listener)
    }
}
