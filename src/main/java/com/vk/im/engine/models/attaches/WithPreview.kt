/*
 * Gives an item two image lists and picks between them in WithPreviewUtil, where Java implementers
 * can reach the same choice.
 */
package com.vk.im.engine.models.attaches

import com.vk.im.engine.models.ImageList

/**
 * Something with a preview image (WithPreview.java, the same interface in Java, is left out of
 * the build: its Kotlin implementers give the members as properties).
 */
interface WithPreview {
    val primaryPreview: ImageList
    val fallbackPreview: ImageList
    val preview: ImageList
        get() = WithPreviewUtil.choosePreview(this)

    object WithPreviewUtil {
        /** The primary preview unless it has no images, then the fallback. */
        @JvmStatic
        fun choosePreview(_this: WithPreview): ImageList {
            val primary = _this.primaryPreview
            // When both lists are empty, the empty fallback is returned, never null.
            return if (primary.hasImages()) primary else _this.fallbackPreview
        }
    }
}
