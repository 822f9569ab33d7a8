/*
 * Adds to WithPreview a method that tells whether the preview is hidden.
 */
package com.vk.im.engine.models.attaches

/** (WithHiddenPreview.java, the same interface in Java, is left out of the build with WithPreview.java.) */
interface WithHiddenPreview : WithPreview {
    fun isPreviewHidden(): Boolean
}
