/*
 * Picks 1 span when the width exceeds Screen.wideScreenWidth and 2 otherwise; an equal width gives
 * 2.
 */
package com.vk.market.orders

import com.vk.core.util.Screen
import com.vk.lists.AbstractPaginatedView

object ScreenSpanCounter : AbstractPaginatedView.SpanCountProvider {

    override fun getSpanCount(width: Int): Int {
        return if (width > Screen.wideScreenWidth) {
            1
        } else {
            2
        }
    }
}
