/*
 * View holder whose item view is a new VideoListContainerView built on the parent's context. The
 * click listener is wired once at creation. Each bind stores the autoplay and passes the holder,
 * autoplay, controller and position to the container.
 */
package com.vk.libvideo.z

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.vk.libvideo.VideoFileController
import com.vk.libvideo.VideoUIHolder
import com.vk.libvideo.autoplay.VideoAutoPlay
import com.vk.libvideo.ui.VideoListContainerView

class VideoItemHolder internal constructor(private val parent: ViewGroup, private val clickListener: View.OnClickListener) : RecyclerView.ViewHolder(VideoListContainerView(parent.context)), VideoUIHolder.VideoViewHolder {
    val containerView = itemView as VideoListContainerView
    override fun getVideoUI(): VideoListContainerView? = containerView
    var autoPlay: VideoAutoPlay? = null
        private set

    fun bind(autoPlay: VideoAutoPlay, controller: VideoFileController, position: Int) {
        this.autoPlay = autoPlay
        containerView.videoListView.contentView = parent
        containerView.bind(this, autoPlay, controller, position)
    }

    /**
     * Must stay below the containerView declaration, because property initializers and init blocks
     * run in textual order.
     */
    init {
        containerView.videoListView.clickListener = clickListener
    }
}
