/*
 * Shows a playlist restriction notice with cover, title, text and an optional link button, and
 * fades the row in after every bind. The item view starts fully transparent. Each bind hides it,
 * then posts a 500 ms fade-in to the UI thread.
 */
package com.vk.music.playlist.modern.h

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.vk.common.links.LinkProcessor
import com.vk.core.extensions.fadeIn
import com.vk.core.util.Screen
import com.vk.dto.music.MusicDynamicRestriction
import com.vk.extensions.findView
import com.vk.extensions.setVisible
import com.vk.imageloader.view.VKImageView
import com.vk.music.ui.common.MusicViewHolder
import com.vtosters.lite.R
import com.vtosters.lite.ViewUtils

class MusicPlaylistBlockedInfoViewHolder(viewGroup: ViewGroup) : MusicViewHolder<MusicDynamicRestriction>(R.layout.music_playlist_blocked_info, viewGroup) {
    private val coverView = itemView.findView(R.id.music_info_cover) as VKImageView
    private val titleView = itemView.findView(R.id.music_info_title) as TextView
    private val subtitleView = itemView.findView(R.id.music_info_subtitle) as TextView
    private val actionView = itemView.findView(R.id.music_info_action) as TextView

    init {
        itemView.alpha = 0f
    }

    /**
     * Opens the restriction's button link when tapped, and does nothing when the link is null.
     */
    private class RestrictionClickListener(private val restriction: MusicDynamicRestriction) : View.OnClickListener {
        override fun onClick(view: View) {
            restriction.buttonLink?.let { sectionId ->
                LinkProcessor.openLink(view.context, sectionId)
            }
        }
    }

    override fun bind(restriction: MusicDynamicRestriction) {
        val coverWidth = if (coverView.width == 0) Screen.dp(72) else coverView.width
        restriction.image?.let {
            coverView.load(it)
        }
        titleView.text = restriction.title
        subtitleView.text = restriction.text

        // The button appears only when both its text and its link are non-empty; otherwise it is
        // hidden, so a reused row never shows a button from an earlier bind.
        if (restriction.buttonText.isNullOrEmpty() || restriction.buttonLink.isNullOrEmpty()) {
            actionView.setVisible(false)
        } else {
            actionView.text = restriction.buttonText
            actionView.setOnClickListener(RestrictionClickListener(restriction))
            actionView.setVisible(true)
        }

        // Hiding the row before the posted fade-in makes every bind replay the animation from
        // hidden instead of showing the row at once.
        itemView.setVisible(false)

        ViewUtils.runOnUiThread({
            itemView.fadeIn(500L)
        })
    }
}
