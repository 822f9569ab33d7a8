/*
 * Declares the callback that catalog views use to report a click on a block.
 */
package com.vk.catalog2.core.util

import com.vk.catalog2.core.blocks.UIBlock

/** Clicks on catalog blocks; position is the id of the view clicked. */
interface CatalogOnClickListener {
    fun onBlockClick(position: Int, block: UIBlock)
}
