/*
 * Shows a GIF document attachment in a feed item as a looping autoplay video over a thumbnail,
 * with a "GIF" label and an error overlay. bind works out a height-to-width ratio and passes it to
 * bindGif, which stores the document, binds the AutoPlayDelegate and loads the thumbnail. The
 * delegate reports its state back through applyState and applyStateChange, which toggle the error
 * view. A click opens the image viewer on this one document, and the viewer's callbacks rebind the
 * video UI to this holder's delegate. docAttach is lateinit, so bindGif must run before a click or
 * a duration update.
 */
package com.vk.newsfeed.holders.attachments

import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.view.View
import android.view.ViewGroup
import com.vk.bridges.ImageViewer
import com.vk.bridges.ImageViewerBridge
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.core.util.AdapterPosition
import com.vk.core.util.toActivity
import com.vk.dto.common.Image
import com.vk.dto.common.ImageSize
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.extensions.setVisible
import com.vk.extensions.viewRect
import com.vk.extensions.wrapClickListener
import com.vk.libvideo.VideoUiContracts
import com.vk.libvideo.autoplay.AutoPlayConfig
import com.vk.libvideo.autoplay.VideoAutoPlay
import com.vk.libvideo.autoplay.delegate.AutoPlayDelegate
import com.vk.libvideo.ui.DurationView
import com.vk.media.player.video.VideoResizer
import com.vk.media.player.video.view.VideoTextureView
import com.vk.newsfeed.FrescoImageView
import com.vk.newsfeed.holders.zhukov.PostingOverlayHolder
import com.vk.newsfeed.posting.viewpresenter.attachments.AttachmentsPreviewInterfaces
import com.vk.newsfeed.posting.viewpresenter.attachments.AttachmentsPreviewItemView
import com.vtosters.lite.R
import com.vtosters.lite.attachments.DocumentAttachment
import com.vtosters.lite.ui.adapters.holders.DocumentHolder
import com.vtosters.lite.ui.widget.RatioFrameLayout

class AnimationHolder(parent: ViewGroup) : BaseAttachmentHolder(R.layout.attachment_animation, parent), AttachmentsPreviewItemView, View.OnClickListener, VideoUiContracts.VideoViewHolder, AutoPlayDelegate.Listener {

    /**
     * Mutable position handed to the AutoPlayDelegate once, at construction; bindGif rewrites it
     * on every bind, so the delegate always reads the current adapter position.
     */
    private val position = AdapterPositionHolder()
    private val autoPlayDelegate: AutoPlayDelegate
    private val videoView: VideoTextureView
    private val thumbView: FrescoImageView
    private val durationView: DurationView
    private val playView: View
    private val errorView: View
    /**
     * canRepeat = true makes the GIF loop.
     */
    private val autoPlayConfig = AutoPlayConfig(canRepeat = true)

    private val ratioLayout: RatioFrameLayout
    private lateinit var docAttach: DocumentAttachment
    private lateinit var thumb: ImageSize
    private var previewInterfaces: AttachmentsPreviewInterfaces? = null

    private val postingHolder: PostingOverlayHolder

    /**
     * Settable AdapterPosition that reports 0 until setPosition is called.
     */
    class AdapterPositionHolder : AdapterPosition {
        private var position: Int = 0

        fun setPosition(position: Int) {
            this.position = position
        }

        override fun getPosition(): Int {
            return position
        }
    }

    init {
        ratioLayout = itemView.findViewById(R.id.container)
        // The overlay click forwards the current attachment, if there is one, to the preview
        // interfaces; it does nothing until setPreviewInterfaces has been called.
        postingHolder = PostingOverlayHolder(ratioLayout, View.OnClickListener { attachment?.let { previewInterfaces?.onAttachmentClick(it) } })
        itemView.tag = "animation"
        videoView = itemView.findViewById(R.id.video_display)
        videoView.upscaleEnabled = true
        videoView.contentScaleType = VideoResizer.VideoFitType.CROP
        thumbView = itemView.findViewById(R.id.att_doc_thumb)
        thumbView.setFillViewPort(true)
        durationView = itemView.findViewById(R.id.duration)
        playView = itemView.findViewById(R.id.play)
        errorView = itemView.findViewById(R.id.error)

        // Two layered colours: the theme placeholder colour with the media overlay colour drawn on
        // top of it.
        val placeholder = LayerDrawable(arrayOf<Drawable>(
                ColorDrawable(VKThemeHelper.resolveColor(R.attr.vk_placeholder)),
                ColorDrawable(VKThemeHelper.resolveColor(R.attr.vk_media_overlay))))
        thumbView.setPlaceholder(placeholder)

        // showProgress = false; the delegate gets the video, thumbnail and play views plus the
        // shared position object.
        autoPlayDelegate = AutoPlayDelegate(position, videoView, itemView as ViewGroup,
                thumbView = thumbView, playView = playView, showProgress = false)
        autoPlayDelegate.setListener(this)
        itemView.setOnClickListener(wrapClickListener(this))
    }

    /**
     * The label is plain "GIF" once the player is prepared; before that the formatted file size is
     * appended, as in "GIF, " followed by the size text.
     */
    private fun updateDurationText() {
        if (autoPlayDelegate.getAutoPlay().isPrepared) {
            this.durationView.text = "GIF"
        } else {
            this.durationView.text = "GIF, " + DocumentHolder.formatSize(this.docAttach.size, this.thumbView.resources)
        }
    }

    override fun applyState(state: AutoPlayDelegate.State) {
        errorView.setVisible(state.isError())
    }

    /**
     * Touches the error view only when the error flag differs between the saved and the new state.
     */
    override fun applyStateChange(savedState: AutoPlayDelegate.State, newState: AutoPlayDelegate.State) {
        if (savedState.isError() != newState.isError()) {
            errorView.setVisible(newState.isError())
        }
    }

    override fun setPreviewInterfaces(previewInterfaces: AttachmentsPreviewInterfaces) {
        this.previewInterfaces = previewInterfaces
    }

    /**
     * Documents whose extension is not exactly "gif" are ignored, and the holder keeps whatever it
     * showed before.
     */
    fun bindGif(document: DocumentAttachment, ratio: Float) {
        if ("gif" == document.extension) {
            docAttach = document
            thumb = ImageSize(document.thumbUrl, document.width, document.height)

            autoPlayDelegate.bind(document.autoPlay as VideoAutoPlay, autoPlayConfig)
            // The position is set after binding, so the delegate reads the new adapter position
            // from here on.
            position.setPosition(adapterPosition)
            // The traffic-saver check defers to isAdvertisement, read through the property
            // reference each time it is asked.
            thumbView.setIgnoreTrafficSaverPredicate((this::isAdvertisement)::get)
            thumbView.setRemoteImage(thumb)
            ratioLayout.setRatio(ratio)
            updateDurationText()
        }
    }

    override fun bind(newsEntry: NewsEntry) {
        val attach = attachment
        // Only document attachments are bound. For example, width 400 and height 300 give 0.75;
        // width 300 and height 600 give 2.0, capped to 1.5; width 0 falls back to 1.0 rather than
        // dividing by zero.
        if (attach is DocumentAttachment) {
            // height to width, capped at 1.5
            val ratio = if (attach.width == 0) 1.0f else Math.min(attach.height.toFloat() / attach.width, 1.5f)

            bindGif(attach, ratio)
        }
    }

    override fun setActive(value: Boolean) {
        postingHolder.setActive(value)
    }

    override fun getDelegate(): AutoPlayDelegate {
        return autoPlayDelegate
    }

    /**
     * Opens the viewer at index 0 of a one-item list, but only when the view's context resolves to
     * an activity; otherwise the click does nothing.
     */
    override fun onClick(view: View) {
        view.context.toActivity()?.let {
            ImageViewerBridge.get().show(0, listOf(docAttach), it, object : ImageViewer.ViewerCallback {
                override fun getViewForPosition(i: Int): View? {
                    return itemView
                }

                override fun getContainerRect(): Rect? {
                    return parent.viewRect()
                }

                // Rebinds the video UI to this delegate, sets mute to the player's current
                // visibility, then prepares the player.
                override fun prepareVideo() {
                    autoPlayDelegate.getVideoUi()?.bind(autoPlayDelegate)
                    val player = autoPlayDelegate.getAutoPlay()
                    player.isMuted = player.isVisible()
                    player.prepare()
                }

                // After the viewer closes, the video UI is bound back to this holder's delegate
                // and the delegate is refreshed.
                override fun onDismiss() {
                    autoPlayDelegate.getVideoUi()?.bind(autoPlayDelegate)
                    autoPlayDelegate.refresh()
                }
            })
        }
    }
}
