package com.vk.catalog2.core.holders.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vk.catalog2.core.blocks.UIBlock

/** Makes and binds the view of a catalog block. */
interface CatalogViewHolder {
    fun createView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View?

    fun bind(block: UIBlock)

    fun unbind()
}
