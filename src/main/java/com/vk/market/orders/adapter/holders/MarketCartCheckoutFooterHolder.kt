/*
 * Uses a blank full-width View built in code, with its height from Screen.dp(72); there is no
 * bind, since nothing changes.
 */
package com.vk.market.orders.adapter.holders

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.vk.core.util.Screen

/** The empty room at the end of the form that the order bar covers. */
class MarketCartCheckoutFooterHolder(group: ViewGroup) : RecyclerView.ViewHolder(View(group.context).apply {
    layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Screen.dp(72))
})
