/*
 * Wraps another catalog view holder and hands it view creation, binding and unbinding unchanged,
 * so the wrapped holder's view serves under a holder type of its own.
 */
package com.vk.catalog2.core.holders.video

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vk.catalog2.core.blocks.UIBlock
import com.vk.catalog2.core.holders.common.CatalogViewHolder

/** A block of items shown by [delegate] whose videos don't start by themselves (no autoplay). */
class VideoItemNoAutoPlayVh(private val delegate: CatalogViewHolder) : CatalogViewHolder {
    override fun createView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View? =
        delegate.createView(inflater, parent, savedInstanceState)

    /**
     * Binding goes straight to the delegate; this holder keeps no block of its own.
     */
    override fun bind(block: UIBlock) = delegate.bind(block)

    override fun unbind() = delegate.unbind()
}
