/*
 * Renders a music video clip card with title, subtitle, explicit marker, duration, artist avatar
 * and a preview image that may be restricted. bind ignores any VideoFile that is not a
 * MusicVideoFile and leaves the views as they were. VideoRestrictionView.bindPreview decides the
 * preview state. It takes one callback for the shown case, one for the restricted case and one
 * that hands over a Disposable, and the holder keeps only the latest Disposable. Tapping the card
 * opens the video with the source taken from the launch context.
 */
package com.vk.music.sections.types

import android.graphics.drawable.Drawable
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.vk.common.links.openVideo
import com.vk.core.util.Screen
import com.vk.core.util.toActivity
import com.vk.core.utils.CustomImageUtils
import com.vk.core.utils.VideoFormatter
import com.vk.dto.common.MusicVideoFile
import com.vk.dto.common.VideoFile
import com.vk.extensions.hide
import com.vk.core.extensions.setOnClick
import com.vk.extensions.setVisible
import com.vk.extensions.show
import com.vk.imageloader.view.VKCircleImageView
import com.vk.imageloader.view.VKImageView
import com.vk.libvideo.VideoUtils
import com.vk.libvideo.ui.DurationView
import com.vk.libvideo.ui.VideoRestrictionView
import com.vk.medianative.R
import com.vk.music.common.MusicPlaybackLaunchContext
import com.vk.music.ui.common.MusicViewHolder
import io.reactivex.disposables.Disposable

open class MusicSectionVideoClipsHolder(parent: ViewGroup) : MusicViewHolder<VideoFile>(R.layout.music_section_video, parent), MusicSectionHolder.LaunchContextAware {
    protected val avatar: VKCircleImageView = itemView.findViewById(R.id.avatar)
    protected val subtitle: TextView = itemView.findViewById(R.id.subtitle_views)
    private val title: TextView = itemView.findViewById(R.id.title)
    private val preview: VKImageView = itemView.findViewById(R.id.preview)
    private val duration: DurationView = itemView.findViewById(R.id.duration)
    private val explicit: ImageView = itemView.findViewById(R.id.explicit)
    private val restrictionView: VideoRestrictionView = itemView.findViewById(R.id.player_small_item_restriction)
    /**
     * Nullable because ContextCompat.getDrawable can return null. It is used only when the preview
     * may be shown.
     */
    private val placeholder: Drawable? = ContextCompat.getDrawable(itemView.context, R.drawable.placeholder_video_music_album)
    /**
     * Rounded by 6 dp, which Screen.dp converts to pixels. It is used only when the preview is
     * restricted.
     */
    private val roundedPlaceholder: Drawable = com.vk.core.view.VideoRestrictionView.createPlaceholder(parent.context, Screen.dp(6))
    private var imageDisposable: Disposable? = null

    /**
     * Defaults to NONE, so a tap before setPlaybackLaunchContext still has a source.
     */
    private var launchContext: MusicPlaybackLaunchContext = MusicPlaybackLaunchContext.NONE

    override fun setPlaybackLaunchContext(launchContext: MusicPlaybackLaunchContext) {
        this.launchContext = launchContext
    }

    override fun bind(item: VideoFile) {
        if (item !is MusicVideoFile) {
            return
        }

        title.text = item.title
        subtitle.text = VideoFormatter.formatSubtitle(itemView.context, item, R.attr.text_secondary)
        explicit.setVisible(item.explicit)
        duration.text = VideoUtils.getSubtitle(itemView.context, item)
        duration.setBackgroundResource(R.drawable.player_controls_button_bg)
        CustomImageUtils.applyCustomImage(avatar, "artist_not_transparent")
        // avatar.width is 0 until the view has been laid out, so a first bind passes 0 as the
        // width.
        avatar.load(VideoFormatter.getArtistImageUrl(item, avatar.width))

        bindImage(item)

        // The listener captures this item, so each bind replaces it. launchContext is read at tap
        // time, so a later setPlaybackLaunchContext still applies.
        itemView.setOnClick {
            itemView.context.toActivity()?.run {
                openVideo(this, item, launchContext.source)
            }
        }
    }

    private fun bindImage(item: MusicVideoFile) {
        VideoRestrictionView.bindPreview(item, preview, restrictionView, {
            // Preview may be shown
            preview.show()
            duration.show()
            restrictionView.hide()
            preview.setPlaceholderImage(placeholder)
            // Asks for the image matched to the full screen width. If none is found, ?. yields a
            // null URL.
            preview.load(item.image.getImageByWidth(Screen.width(itemView.context))?.getUrl())
        }, {
            // Preview is restricted
            preview.clear()
            duration.hide()
            preview.show()
            restrictionView.hide()
            preview.setPlaceholderImage(roundedPlaceholder)
        }, { disposable ->
            imageDisposable?.dispose()
            imageDisposable = disposable
        }, duration)
    }
}
