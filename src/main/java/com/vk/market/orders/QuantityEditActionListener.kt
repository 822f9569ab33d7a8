/*
 * Applies the quantity typed into the field to a good when the keyboard's Done action fires.
 */
package com.vk.market.orders

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.vk.dto.common.Good
import com.vk.market.common.ui.QuantityEditText

class QuantityEditActionListener(
    private val text: QuantityEditText,
    private val fragment: MarketCartFragment,
    first: String,
    second: String,
    private val good: Good
) : TextView.OnEditorActionListener {

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // On Done it reads the value before dismissing the dialog and applies it only if not null,
        // then consumes the action; any other action returns false for default handling.
        return if (actionId == EditorInfo.IME_ACTION_DONE) {
            val value = text.value
            fragment.dialog?.dismiss()
            if (value != null) {
                fragment.applyQuantity(good, value)
            }
            true
        } else false
    }
}
