/*
 * Adapts an item click callback into a lambda that receives only the clicked color and ignores its
 * index.
 */
package com.vk.newsfeed.posting.newposter

import com.vk.core.util.ItemClickListener

internal class ColorItemClickListener(private val onColorClick: (value: Int) -> Unit) : ItemClickListener<Int> {

    override fun onItemClick(color: Int, index: Int) {
        onColorClick(color)
    }
}
