/*
 * A big custom image card that adds a verified mark to the base class's custom image binding. bind
 * casts each item to CustomImage, so an item of any other type throws ClassCastException.
 */
package com.vk.music.sections.types

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.vk.core.utils.VerifyInfoHelper
import com.vk.dto.common.VerifyInfo
import com.vk.dto.music.CustomImage
import com.vk.extensions.findView

class MusicSectionCustomImageBigHolder(group: ViewGroup) : MusicSectionCustomImageHolder(R.layout.vk_audio_section_custom_image_big_holder, group) {

    private val verified = itemView.findView<ImageView>(R.id.verified)

    override fun bind(t: Any) {
        bindContent(t as CustomImage)
    }

    override fun bindContent(image: CustomImage) {
        super.bindContent(image)
        val verifyInfo = image.meta
        // The verified icon is shown only when meta reports verified; a null meta or false hides
        // the view.
        if (verifyInfo?.isVerified == true) {
            verified?.setImageDrawable(VerifyInfoHelper.getVerifiedIcon(true, false, verified.context))
            verified?.visibility = View.VISIBLE
        } else {
            verified?.visibility = View.GONE
        }
    }
}
