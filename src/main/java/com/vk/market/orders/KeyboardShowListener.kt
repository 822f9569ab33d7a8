/*
 * Opens the soft keyboard on the quantity field as soon as the dialog it is attached to is shown.
 */
package com.vk.market.orders

import android.content.DialogInterface
import com.vk.core.util.KeyboardUtils
import com.vk.market.common.ui.QuantityEditText

class KeyboardShowListener(
    private val text: QuantityEditText
) : DialogInterface.OnShowListener {

    override fun onShow(di: DialogInterface?) {
        KeyboardUtils.showKeyboard(text)
    }
}
