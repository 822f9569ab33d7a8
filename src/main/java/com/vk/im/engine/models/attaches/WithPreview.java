/*
 * Objects offering primary, fallback and chosen preview image lists.
 */
package com.vk.im.engine.models.attaches;

import com.vk.im.engine.models.ImageList;

public interface WithPreview
{
    ImageList getPrimaryPreview();

    ImageList getFallbackPreview();

    ImageList getPreview();

    final class WithPreviewUtil
    {
        public static ImageList choosePreview(WithPreview _this)
        {
            ImageList primary = _this.getPrimaryPreview();
            // Falls back whenever primary has no images, without checking the fallback itself.
            return primary.hasImages() ? primary : _this.getFallbackPreview();
        }
    }
}
