/*
 * Builds view holders for a list of custom images, choosing a large-list or small holder from the
 * constructor flag. Each holder passes clicks to the given callback together with its current
 * item. Small rows get 16 dp of padding at both start and end, while large-list rows get it only
 * at the end.
 */
package com.vk.music.m.k

import android.view.View
import android.view.ViewGroup
import com.vk.core.util.Screen
import com.vk.dto.music.CustomImage
import com.vk.music.sections.types.MusicSectionCustomImageHolder
import com.vk.music.sections.types.MusicSectionCustomImageLargeListHolder
import com.vk.music.sections.types.MusicSectionCustomImageSmallHolder
import com.vk.music.ui.common.MusicAdapter
import com.vk.music.ui.common.MusicViewHolder

class MusicCustomImageAdapter(
    private val largeList: Boolean,
    private val itemClickAction: (view: View, customImage: CustomImage) -> Unit
) : MusicAdapter<CustomImage, MusicViewHolder<CustomImage>>() {

    companion object {
        private val horizontalPadding = Screen.dp(16)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MusicViewHolder<CustomImage> {
        val holder: MusicSectionCustomImageHolder = if (largeList)
            MusicSectionCustomImageLargeListHolder(parent)
        else
            MusicSectionCustomImageSmallHolder(parent, false)
        @Suppress("UNCHECKED_CAST")
        return (holder as MusicViewHolder<CustomImage>).apply {
            // A click does nothing when the holder has no current item bound.
            itemView.setOnClickListener { v -> currentItem()?.let { itemClickAction(v, it) } }
            itemView.setPaddingRelative(if (largeList) 0 else horizontalPadding, 0, horizontalPadding, 0)
        }
    }

}
