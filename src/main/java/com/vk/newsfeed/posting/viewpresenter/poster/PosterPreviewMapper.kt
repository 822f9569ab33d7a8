/*
 * Turns a poster background into an unselected preview item. Id, owner and main color are copied,
 * and the preview image sizes default to an empty list. The item counts as dark when there is no
 * front image, and backgroundName is passed as containerExternalBaseColor.
 */
package com.vk.newsfeed.posting.viewpresenter.poster

import com.vk.newsfeed.posting.dto.PosterBackground
import com.vk.newsfeed.posting.dto.PosterPreviewItem

internal object PosterPreviewMapper : (PosterBackground) -> PosterPreviewItem {
    override fun invoke(background: PosterBackground): PosterPreviewItem {
        return PosterPreviewItem(
            photoId = background.id,
            ownerId = background.ownerId,
            color = background.mainColor,
            sizes = background.previewImage?.imageSizes.orEmpty(),
            isSelected = false,
            isDarkBackground = background.frontImage == null,
            containerExternalBaseColor = background.backgroundName
        )
    }
}
