/*
 * Compact custom-image cell whose width is fixed at construction, 320 dp when isWide and full
 * parent width otherwise. After the base binding it adds a verified icon to the start of the title
 * when the item's meta marks it verified.
 */
package com.vk.music.sections.types

import android.view.ViewGroup
import com.vk.core.extensions.setDrawableStart as setCompoundDrawable
import com.vk.core.utils.VerifyInfoHelper
import com.vk.dto.music.CustomImage
import com.vk.medianative.R
import me.grishka.appkit.utils.V

class MusicSectionCustomImageSmallHolder(
    group: ViewGroup,
    isWide: Boolean
) : MusicSectionCustomImageHolder(R.layout.music_custom_image_small_holder, group) {

    init {
        if (isWide) {
            itemView.layoutParams.width = V.dp(320f)
        } else {
            itemView.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }

    override fun bindContent(customImage: CustomImage) {
        super.bindContent(customImage)
        getTitleView().setCompoundDrawable(
            if (customImage.meta?.isVerified == true) {
                VerifyInfoHelper.getVerifiedIcon(true, false, itemView.context)
            } else {
                // Null removes any icon left on the title by an earlier bind of this recycled
                // view.
                null
            }
        )
    }
}
