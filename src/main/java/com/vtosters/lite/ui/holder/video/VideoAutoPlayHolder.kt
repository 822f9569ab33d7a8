package com.vtosters.lite.ui.holder.video

import android.view.ViewGroup
import android.widget.FrameLayout
import com.vk.core.util.AdapterPosition
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.libvideo.VideoUiContracts
import com.vk.libvideo.autoplay.AutoPlayConfig
import com.vk.libvideo.autoplay.VideoAutoPlay
import com.vk.libvideo.autoplay.delegate.AutoPlayDelegate
import com.vk.media.player.video.VideoResizer
import com.vk.media.player.video.view.VideoTextureView
import com.vtosters.lite.R
import com.vtosters.lite.attachments.VideoAttachment

/**
 * The video of a post with one video (view type 58), or without its title an ad's video snippet
 * (71, [VideoSnippetAutoPlayHolder]). The list plays it as it scrolls through the row's item
 * (AttachmentPostDisplayItem.autoPlay): the row's [AutoPlayDelegate] is the video UI the list's
 * autoplay finds, with a video surface under the preview, which shows until the first frame.
 */
open class VideoAutoPlayHolder @JvmOverloads constructor(parent: ViewGroup, showTitle: Boolean = true) :
    VideoSimpleHolder(parent, showTitle), VideoUiContracts.VideoViewHolder {

    private val position = object : AdapterPosition {
        override fun getPosition(): Int = adapterPosition
    }
    private val videoView = VideoTextureView(parent.context).apply { contentScaleType = VideoResizer.VideoFitType.CROP }
    private val delegate: AutoPlayDelegate

    init {
        val wrap = itemView.findViewById<ViewGroup>(R.id.video_wrap)
        wrap.addView(videoView, 0, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        delegate = AutoPlayDelegate(position, videoView, wrap, thumbView = itemView.findViewById(R.id.video_preview),
            playView = itemView.findViewById(R.id.video_play), showProgress = false)
    }

    override fun onBind(item: NewsEntry) {
        super.onBind(item)
        val video = attachment as? VideoAttachment ?: return
        delegate.bind(video.videoAutoPlay() as VideoAutoPlay, AutoPlayConfig.DEFAULT)
    }

    override fun getDelegate(): AutoPlayDelegate = delegate
}
