/*
 * Builds a feed item that stacks a header, the video view and a bottom panel vertically, with a
 * semi-transparent cover drawn over them to dim the item. The children are created lazily and
 * added in init. init also hands the header, footer and cover to the video view, so that view can
 * bind them and fade the cover itself. bind points the autoplay's player at the video texture and
 * binds the file at its list position, and the VideoUI calls are answered by the video view.
 * onMeasure sizes the video area from the known or assumed aspect ratio, and onLayout stacks the
 * three children and stretches the cover over all of them.
 */
package com.vk.libvideo.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.vk.libvideo.R
import com.vk.libvideo.VideoFileController
import com.vk.libvideo.VideoUI
import com.vk.libvideo.autoplay.AutoPlayConfig
import com.vk.libvideo.autoplay.VideoAutoPlay
import com.vk.libvideo.VideoUIFocusController
import com.vk.libvideo.z.VideoItemHolder
import com.vk.media.player.video.VideoResizer
import com.vk.media.player.video.view.VideoTextureView

class VideoListContainerView : FrameLayout, VideoUI {
    /**
     * Created on first access. init touches all four lazy views, so they all exist once
     * construction finishes.
     */
    val videoListView: VideoListItemView
            by lazy { VideoListItemView(context) }
    val headerView: VideoHeaderView
            by lazy { VideoHeaderView(context) }
    val footerView: VideoBottomPanelView
            by lazy { VideoBottomPanelView(context) }
    /**
     * Clicks on the cover go to the video view's buttons listener. Its 0.75 alpha matches the
     * unfocused alpha in VideoListItemView.setFocused, so a new item starts dimmed.
     */
    private val coverView: View
            by lazy {
                View(context).also { view ->
                    view.setOnClickListener(videoListView.buttonsListener)
                    view.setBackgroundColor(ContextCompat.getColor(context, R.color.video_feed_background))
                    view.alpha = 0.75f
                }
            }
    var item: VideoAutoPlay? = null
    private var videoFocused = false
    private var focusController: VideoUIFocusController? = null

    override fun setVideoFocused(focused: Boolean) {
        videoFocused = focused
    }

    override fun setFocusController(controller: VideoUIFocusController?) {
        focusController = controller
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        // Add order sets drawing order, so the cover, added last, draws over the header, video and
        // footer.
        addView(headerView)
        addView(videoListView)
        addView(footerView)
        addView(coverView)
        layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // With the header, footer and cover wired into the video view, its bind fills the header
        // and footer and its setFocused fades the cover.
        with(videoListView) {
            layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            videoView.contentScaleType = VideoResizer.VideoFitType.CROP
            videoCover.contentScaleType = VideoResizer.VideoFitType.CROP
            headerView = this@VideoListContainerView.headerView
            footerPanel = footerView
            coverView = this@VideoListContainerView.coverView
        }
        clipChildren = false
        clipToPadding = false
    }

    fun bind(holder: VideoItemHolder, autoPlay: VideoAutoPlay, controller: VideoFileController, position: Int) {
        item = autoPlay
        // The texture view is assigned only when the autoplay already has a player.
        autoPlay.getPlayer()?.let {
            it.setTextureView(videoListView.videoView)
        }
        videoListView.bindAt(autoPlay.getVideoFile(), position)
        videoListView.videoFileController = controller
        // The cover's tag holds the list position, so a click on it can be mapped back to the
        // item.
        coverView.tag = position
    }

    override fun getVideoConfig(): AutoPlayConfig {
        return videoListView.getVideoConfig()
    }

    override fun getVideoView(): VideoTextureView {
        return videoListView.videoView
    }

    override fun onViewAttached(parent: View) {
        super.onViewAttached(parent)
    }

    override fun onViewDetached(parent: View) {
        super.onViewDetached(parent)
    }

    /**
     * Children are placed top to bottom starting at y=0, using the heights from onMeasure. For
     * example, heights 56, 202 and 48 put the video at 56..258 and the footer at 258..306.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val headerHeight = headerView.measuredHeight
        val listHeight = videoListView.measuredHeight
        val footerHeight = footerView.measuredHeight

        headerView.layout(l, 0, r, headerHeight)
        videoListView.layout(l, headerHeight, r, headerHeight + listHeight)
        footerView.layout(l, headerHeight + listHeight, r, headerHeight + listHeight + footerHeight)

        // A GONE cover is skipped. Otherwise it spans the full stacked height and covers all three
        // children.
        if (coverView.visibility != View.GONE) {
            coverView.layout(l, 0, r, headerHeight + listHeight + footerHeight)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        // Until the video size is known, a 16:9 frame is assumed
        val videoHeight = if (videoListView.videoHeight == 0) (width * 9 / 16f).toInt() else videoListView.videoHeight
        val videoWidth = if (videoListView.videoWidth == 0) width else videoListView.videoWidth
        val listHeight = VideoResizer.listItemHeight(width, videoWidth, videoHeight)
        // The video area gets an exact height, while the header and footer are measured
        // UNSPECIFIED so they take their own heights.
        videoListView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(listHeight, MeasureSpec.EXACTLY))
        headerView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
        footerView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
        // The measured height is the sum of the three measured child heights.
        setMeasuredDimension(widthMeasureSpec, MeasureSpec.makeMeasureSpec(headerView.measuredHeight + videoListView.measuredHeight + footerView.measuredHeight, MeasureSpec.EXACTLY))
    }
}
