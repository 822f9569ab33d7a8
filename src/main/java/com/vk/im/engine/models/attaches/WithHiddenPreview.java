/*
 * Preview-bearing objects that also report whether their preview is hidden; the helper just reuses
 * the primary-or-fallback choice from WithPreviewUtil.
 */
package com.vk.im.engine.models.attaches;

import com.vk.im.engine.models.ImageList;

public interface WithHiddenPreview extends WithPreview
{
    boolean isPreviewHidden();

    final class WithHiddenPreviewUtil
    {

        public static ImageList choosePreview(WithHiddenPreview _this)
        {
            return WithPreview.WithPreviewUtil.choosePreview(_this);
        }
    }
}
