/*
 * Chooses an image size for a target box by comparing pixel areas.
 */
package com.vk.api.base.utils

import com.vk.dto.common.ImageSize

object ImageUtils {

    /** The smallest of [sizes] that covers [width]×[height], else the largest one; null for none. */
    @JvmStatic
    fun findBestSize(sizes: List<ImageSize>, width: Int, height: Int): ImageSize? {
        if (sizes.isEmpty()) return null
        // E.g. with sizes 100×100, 200×200 and 400×400, a 150×150 box gets 200×200; for 500×500
        // none covers it, so 400×400 is chosen.
        return sizes.filter { it.width >= width && it.height >= height }.minByOrNull { it.width * it.height }
            ?: sizes.maxByOrNull { it.width * it.height }
    }
}
