/*
 * Shows an artist header with image, name, genre subtitle and a shuffle badge. It reaches the
 * current section through the adapter in three ways. init reads the section once and chooses
 * between a blurred image and a divider. The badge click reads it at click time to play the
 * section. bind reads its audio count to decide whether the badge is shown.
 */
package com.vk.music.sections.types

import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.image.graphics.postprocessors.blur.BlurTransform
import com.vk.core.ui.Font
import com.vk.core.util.DrawableUtils
import com.vk.core.util.getDimensionPixelSize
import com.vk.core.util.resolveColor
import com.vk.dto.music.Artist
import com.vk.extensions.findView
import com.vk.extensions.findViewAndApply as findViewAndInit
import com.vk.imageloader.view.VKImageView
import com.vk.music.sections.MusicSectionsModel
import com.vk.music.ui.common.MusicViewHolder

class MusicSectionArtistHolder(
        group: ViewGroup, private val model: MusicSectionsModel, private val adapter: MusicSectionAdapter
) : MusicViewHolder<Artist>(
        layoutId = R.layout.vk_audio_section_artist_holder,
        parent = group
) {

    /**
     * The theme placeholder colour shows until an image loads, or stays when the artist has no
     * image.
     */
    private val image = itemView.findViewAndInit<VKImageView>(R.id.vk_audio_artist_holder_image) {
        it.hierarchy.setPlaceholderImage(ColorDrawable(it.context.resolveColor(R.attr.placeholder_background)))
    }

    private val title = itemView.findView<TextView>(R.id.vk_audio_artist_holder_title).also {
        it.typeface = Font.titleTypeface()
    }

    private val subtitle = itemView.findView<TextView>(R.id.vk_audio_artist_holder_subtitle)

    private val divider = itemView.findView<View>(R.id.vk_audio_artist_holder_divider)

    private val badge = itemView.findView<TextView>(R.id.vk_audio_artist_holder_badge).also {
        DrawableUtils.setTintedDrawable(it, R.drawable.ic_music_shuffle_outline_20, R.color.text_secondary_alpha)
        // Plays the whole section with no starting track and the true flag; nothing happens while
        // the adapter has no section.
        it.setOnClickListener {
            adapter.section?.let {
                model.playTrackInSection(it, null, true)
            }
        }
    }

    /**
     * Applied to the title only when the subtitle is hidden.
     */
    private val bottomMargin = group.context.getDimensionPixelSize(R.dimen.music_header_title_bottom_margin)

    init {
        // Evaluated once per holder, from whatever section the adapter holds at construction.
        val section = adapter.section
        // A blurred artist image replaces the divider
        if (section?.artist?.isImageBlurred == true) {
            image.postprocessor = BlurTransform(75, ContextCompat.getColor(itemView.context, R.color.placeholder_foreground_alpha))
            divider.visibility = View.GONE
        } else {
            divider.visibility = View.VISIBLE
        }
    }

    override fun bind(item: Artist) {
        item ?: return
        val context = itemView.context
        // The requested width starts at the dimension and is replaced by the measured view width
        // once laid out: a first bind before layout (width 0) uses the dimension, a later bind at
        // 320 px asks for 320.
        var size = context.resources.getDimensionPixelSize(R.dimen.library_show_all_artist_size)
        item.image?.let { url ->
            if (image.width > 0) {
                size = image.width
            }
            url.getImageByWidth(size)?.url?.let { image.load(it) }
        }
        title.text = item.name

        // The badge is hidden when the section has no audios, since its click plays those audios.
        val tracksCount = adapter.section?.audios?.size ?: 0
        badge.visibility = if (tracksCount > 0) View.VISIBLE else View.GONE

        // joinToString's default separator gives "Rock, Pop" for two genres; a null list gives ""
        // and hides the subtitle.
        val genres = item.genres?.joinToString(transform = { it.name ?: "" }) ?: ""
        if (genres.isEmpty()) {
            subtitle.visibility = View.GONE
            (title.layoutParams as? ConstraintLayout.LayoutParams)?.let {
                it.bottomMargin = bottomMargin
            }
            title.requestLayout()
        } else {
            subtitle.text = genres
            subtitle.visibility = View.VISIBLE
        }
    }

}
