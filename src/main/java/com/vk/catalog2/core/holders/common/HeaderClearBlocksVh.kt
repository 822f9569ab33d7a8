/*
 * Shows a header from layoutRes. When the header's clear view is tapped, it posts a Clear command
 * on the commands bus for the block bound at that moment.
 */
package com.vk.catalog2.core.holders.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.catalog2.core.blocks.UIBlock
import com.vk.catalog2.core.events.CatalogCommandsBus
import com.vk.catalog2.core.events.CatalogEventsBus
import com.vk.catalog2.core.events.common.CatalogCommand
import com.vtosters.lite.R

/** The header of a block that can be emptied (recent searches): its title and "Clear", which posts the clear command. */
class HeaderClearBlocksVh(
    private val eventsBus: CatalogEventsBus,
    private val commandsBus: CatalogCommandsBus,
    private val layoutRes: Int
) : CatalogViewHolder {
    private var block: UIBlock? = null

    override fun createView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(layoutRes, parent, false)
        // The layout must hold a view with this id. The tap reads block when it happens, not when
        // the view was made.
        view.findViewById<TextView>(R.id.catalog_header_clear).setOnClickListener {
            // After unbind, or before any bind, the command carries a null block id.
            commandsBus.post(CatalogCommand.Clear(block?.blockId))
        }
        return view
    }

    override fun bind(block: UIBlock) {
        this.block = block
    }

    override fun unbind() {
        block = null
    }
}
