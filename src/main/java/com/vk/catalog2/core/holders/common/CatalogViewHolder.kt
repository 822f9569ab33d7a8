/*
 * Lets a block's holder make its view once, then bind and unbind blocks. The positional bind
 * overloads fall back to the plain bind.
 */
package com.vk.catalog2.core.holders.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vk.catalog2.core.blocks.UIBlock

/** Makes and binds the view of a catalog block. */
interface CatalogViewHolder {
    /**
     * May return null; MusicArtistCatalogVh then adds no view for that block.
     */
    fun createView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View?

    fun bind(block: UIBlock)

    /** Binds a block at a place of a section; a holder of one block binds it alone. */
    fun bind(ui: UIBlock, sectionPosition: Int, position: Int) = bind(ui)

    fun bind(ui: UIBlock, sectionPosition: Int) = bind(ui)

    fun unbind()
}
