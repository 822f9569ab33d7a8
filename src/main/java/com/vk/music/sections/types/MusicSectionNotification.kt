/*
 * Shows a notification row built from a CustomImage: binding goes through the parent holder's
 * content binding, then the chevron and the row's clickability both follow whether the image URL
 * is non-blank.
 */
package com.vk.music.sections.types

import android.view.View
import android.view.ViewGroup
import com.vk.core.util.getAttrColor
import com.vk.dto.music.CustomImage
import com.vk.extensions.setVisible

class MusicSectionNotification(parent: ViewGroup) : MusicSectionCustomImageHolder(R.layout.music_section_notification, parent) {
    private val chevron = itemView.findViewById<View>(R.id.chevron)

    override fun bind(item: Any) {
        bindContent(item as CustomImage)
    }

    override fun bindContent(image: CustomImage) {
        super.bindContent(image)
        // A blank URL (empty or only whitespace) hides the chevron, and the next line makes the
        // row unclickable.
        chevron.setVisible(!image.url.isBlank())
        itemView.isClickable = !image.url.isBlank()
    }

    override fun loadImage(image: CustomImage) {
    }

    init {
        getImageView().setPlaceholderColor(getImageView().context.getAttrColor(R.attr.placeholder_icon_foreground_common))
    }
}
