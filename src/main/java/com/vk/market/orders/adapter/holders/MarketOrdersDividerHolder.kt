/*
 * Static divider row in the orders list that only inflates its layout and has no bind method.
 */
package com.vk.market.orders.adapter.holders

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

class MarketOrdersDividerHolder(group: ViewGroup, @LayoutRes layoutId: Int = 2131558979) :
    RecyclerView.ViewHolder(LayoutInflater.from(group.context).inflate(layoutId, group, false))
