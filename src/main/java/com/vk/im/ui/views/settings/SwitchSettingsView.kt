/*
 * Reports every checked change to the listener, with a flag telling whether it came through
 * toggle(). A tap on a CompoundButton calls toggle(), while setChecked from code reaches the
 * listener with false.
 */
package com.vk.im.ui.views.settings

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.SwitchCompat

/** A row of a settings screen with its title and a switch; the listener learns whether the user turned it. */
class SwitchSettingsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SwitchCompat(context, attrs) {

    interface OnCheckListener {
        fun onCheckChanged(view: SwitchSettingsView, checked: Boolean, fromUser: Boolean)
    }

    private var listener: OnCheckListener? = null
    private var byUser = false

    init {
        setOnCheckedChangeListener { _, checked -> listener?.onCheckChanged(this, checked, byUser) }
    }

    fun setOnCheckListener(listener: OnCheckListener?) {
        this.listener = listener
    }

    override fun toggle() {
        byUser = true
        try {
            super.toggle()
        } finally {
            // Reset in finally so the flag never stays set if the listener throws.
            byUser = false
        }
    }
}
