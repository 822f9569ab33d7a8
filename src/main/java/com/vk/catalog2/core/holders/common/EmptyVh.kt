/*
 * Shows nothing for a block: its view is GONE, so it takes no room in the layout, and bind and
 * unbind do nothing.
 */
package com.vk.catalog2.core.holders.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vk.catalog2.core.blocks.UIBlock

/** A block that shows nothing. */
class EmptyVh : CatalogViewHolder {
    override fun createView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View =
        View(inflater.context).apply { visibility = View.GONE }

    override fun bind(block: UIBlock) {}

    override fun unbind() {}
}
