/*
 * Wraps another track holder and shows the explicit icon only for tracks marked explicit, removing
 * it with GONE otherwise. The icon and its tint are set once at construction; in a layout without
 * the icon view, binding does nothing.
 */
package com.vk.music.ui.track.b

import android.view.View
import android.widget.ImageView
import com.vk.dto.music.MusicTrack
import com.vk.extensions.findViewOrNull
import com.vk.extensions.setImageWithTintAttr
import com.vk.music.R
import com.vk.music.ui.common.MusicDelegateViewHolder
import com.vk.music.ui.common.MusicViewHolder

class MusicExplicitTrackHolder(
    holder: MusicViewHolder<MusicTrack>
) : MusicDelegateViewHolder<MusicTrack>(holder) {
    private val explicitIcon: ImageView? =
        itemView.findViewOrNull<ImageView>(R.id.iv_explicit)?.apply {
            setImageWithTintAttr(R.drawable.ic_explicit_16, R.attr.icon_tertiary)
        }

    override fun onBind(track: MusicTrack) {
        explicitIcon?.visibility = if (track.explicit) View.VISIBLE else View.GONE
    }
}
