/*
 * Whichever dialog button is pressed, this opens the custom quantity entry for the good after a
 * 500 ms delay.
 */
package com.vk.market.orders

import android.content.DialogInterface
import com.vk.dto.common.Good

class TooManyItemsClickListener(
    private val fragment: MarketCartFragment,
    private val good: Good
) : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface?, which: Int) {
        fragment.runDelayed({ fragment.openCustomQuantity(good) }, 500L)
    }
}
