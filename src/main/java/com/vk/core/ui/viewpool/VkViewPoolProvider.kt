/*
 * Holds a layout inflater and one RecycledViewPool made along with the provider. Every list given
 * this provider's pool takes its holders from that one store.
 */
package com.vk.core.ui.viewpool

import android.view.LayoutInflater
import androidx.recyclerview.widget.RecyclerView

/**
 * What lists nested in list items share: the inflater of the screen and one pool of recycled holders,
 * so that inner lists of different rows reuse each other's views.
 */
class VkViewPoolProvider(val layoutInflater: LayoutInflater) {
    val viewPool: RecyclerView.RecycledViewPool = RecyclerView.RecycledViewPool()
}
