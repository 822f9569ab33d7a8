/*
 * Shows a document attachment in a message list as an image preview, and turns it into an
 * autoplaying video when the doc is a GIF and the bind args supply a video auto-player.
 * inflateView builds the views once and wires the click handlers. onBind then binds the image,
 * label, video, selection mask, upload state and time, in that order. bindImage calls applySizes,
 * which stores cornerRadius before bindVideo installs the outline provider that reads it.
 * clearState drops the player so that a later bind can create a new one.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts

import android.annotation.TargetApi
import android.graphics.Outline
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.TextView
import com.vk.extensions.onClick
import com.vk.core.formatters.FileSizeFormatter
import com.vk.core.util.measure.ScaleType
import com.vk.core.view.UploadProgressView
import com.vk.extensions.setVisible
import com.vk.im.engine.models.attaches.AttachDoc
import com.vk.im.ui.R
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBase
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBindArgs
import com.vk.im.ui.drawables.MsgImagePlaceholderDrawable
import com.vk.im.ui.lazy.VideoAutoPlayer
import com.vk.im.ui.views.FrescoImageView
import com.vk.libvideo.ui.DurationView
import com.vk.libvideo.ui.VideoErrorView
import com.vk.media.player.video.VideoResizer
import com.vk.media.player.video.view.VideoTextureView

class MsgPartDocPreviewHolder : MsgPartHolderBase<AttachDoc>() {

    ///////////////////////////////////////////////////////////////////////////
    // State
    ///////////////////////////////////////////////////////////////////////////
    private var cornerRadius = cornerRadiusBig
    /**
     * Reused on every bind. bindLabel empties it with setLength(0), so old label text never
     * carries over.
     */
    private val sizeText = StringBuilder()
    /**
     * Clips the video view to a rounded rectangle using cornerRadius, read each time the outline
     * is recomputed. After changing the radius, the outline must be invalidated.
     */
    private val outlineProvider = object : ViewOutlineProvider() {
        @TargetApi(21)
        override fun getOutline(view: View, outline: Outline) {
            outline.setRoundRect(0, 0, view.width, view.height, cornerRadius.toFloat())
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // UI
    ///////////////////////////////////////////////////////////////////////////
    private lateinit var itemView: ViewGroup
    private lateinit var imageView: FrescoImageView
    private lateinit var videoView: VideoTextureView
    private lateinit var labelDefaultView: TextView
    private lateinit var labelPlayView: TextView
    private lateinit var durationView: DurationView
    private lateinit var playView: View
    private lateinit var errorView: VideoErrorView
    private lateinit var selectionMask: View
    private lateinit var timeView: TextView
    private lateinit var uploadView: UploadProgressView

    ///////////////////////////////////////////////////////////////////////////
    // Dependencies
    ///////////////////////////////////////////////////////////////////////////
    private var placeholder: MsgImagePlaceholderDrawable? = null
    private lateinit var uploadVc: UploadVc
    /**
     * Created lazily in bindVideo, and only for GIF docs. While it is null, the static preview and
     * its labels are shown instead of playback.
     */
    var videoPlayer: VideoAutoPlayer.PlayerControls? = null
        private set

    override fun inflateView(inflater: LayoutInflater, parent: ViewGroup): View {
        val context = parent.context

        itemView = inflater.inflate(R.layout.vkim_msg_part_doc_preview, parent, false) as ViewGroup
        selectionMask = itemView.findViewById(R.id.selection_mask)
        imageView = itemView.findViewById(R.id.image)
        videoView = itemView.findViewById(R.id.video_display)
        videoView.contentScaleType = VideoResizer.VideoFitType.CROP
        durationView = itemView.findViewById(R.id.duration)
        playView = itemView.findViewById(R.id.play)
        labelDefaultView = itemView.findViewById(R.id.label_default)
        labelPlayView = itemView.findViewById(R.id.label_play)
        errorView = itemView.findViewById(R.id.error_view)
        uploadView = itemView.findViewById(R.id.upload)
        timeView = itemView.findViewById(R.id.time)

        placeholder = MsgImagePlaceholderDrawable(context)
        imageView.setPlaceholder(placeholder)

        // A tap plays the GIF in place only when a player exists, the attach isn't uploading and
        // the list isn't in selection mode. Any other case, such as a non-GIF doc, goes to
        // onNestedAttachClick.
        itemView.onClick {
            if (videoPlayer != null && !attach!!.syncState.isUploading() && !bindArgs!!.isInSelectionMode) {
                videoPlayer?.play()
            } else {
                adapterCallback?.onNestedAttachClick(msg!!, nestedMsg, attach!!)
            }
        }

        // Returns true only when a callback exists, so the long press is consumed only when
        // something could handle it.
        itemView.setOnLongClickListener {
            adapterCallback?.onNestedAttachMenu(msg!!, nestedMsg, attach!!)
            adapterCallback != null
        }

        errorView.setButtonOnClickListener { videoPlayer?.play() }

        // A click on the upload progress view is forwarded as onNestedAttachLongClick for the
        // current message and attach.
        uploadVc = UploadVc(uploadView, View.OnClickListener {
            adapterCallback?.onNestedAttachLongClick(msg!!, nestedMsg, attach!!)
        })

        return itemView
    }

    /**
     * Clearing the player lets the next bindVideo create a fresh one instead of reusing the old
     * one.
     */
    override fun clearState() {
        videoPlayer = null
    }

    /**
     * The order matters. bindImage's applySizes sets cornerRadius and invalidates the outline
     * before bindVideo attaches the outline provider.
     */
    override fun onBind(args: MsgPartHolderBindArgs) {
        bindImage(args)
        bindLabel()
        bindVideo(args)
        setSelectionVisible(args.selected)
        bindUpload(args)
        bindTimeText(args, timeView)
    }

    /**
     * Only the image view is exposed, and only for a matching id. For example, localId 5 against
     * an attach with localId 7 returns null.
     */
    override fun getPartView(localId: Int): View? = if (attach?.localId == localId) imageView else null

    /**
     * The upload controller receives only three radii; the bottom-left value is not passed.
     */
    override fun onCornersChanged(topLeft: Int, topRight: Int, bottomRight: Int) {
        uploadVc.updateProgress(topLeft, topRight, bottomRight)
    }

    override fun onIndexChanged(index: Int) {
        uploadVc.showUploading(index)
    }

    private fun setSelectionVisible(isSelected: Boolean) {
        selectionMask.setVisible(isSelected)
    }

    override fun onSizeChanged(msgId: Int) {
        uploadVc.animateDismiss(msgId)
    }

    private fun bindVideo(args: MsgPartHolderBindArgs) {
        val doc = attach!!
        // A player is created at most once until clearState. Later binds reuse it through
        // playAttach with the new position and doc. It is given cornerRadiusBig, not the bound
        // cornerRadius.
        if (videoPlayer == null && doc.isGif) {
            videoPlayer = args.videoAutoPlayer?.createPlayer(
                videoView, imageView, playView, errorView, durationView, itemView,
                cornerRadiusBig.toFloat())

        }
        // Outline clipping is installed only once. Later radius changes take effect through
        // invalidateOutline in applySizes.
        if (!videoView.clipToOutline) {
            videoView.clipToOutline = true
            videoView.outlineProvider = outlineProvider
        }
        videoPlayer?.playAttach(args.position, doc)
        // At most one label shows. With a player, the duration shows and both labels hide. A GIF
        // without a player shows the play label, and any other doc shows the default label.
        durationView.setVisible(videoPlayer != null)
        labelPlayView.setVisible(videoPlayer == null && doc.isGif)
        labelDefaultView.setVisible(videoPlayer == null && !doc.isGif)

        // The product skips docs with an unknown size. For example, width 0 and height 480 gives
        // 0, so the video size is left unchanged.
        if (doc.width * doc.height > 0) videoView.setVideoSize(doc.width, doc.height)
    }

    /**
     * Builds the upper-cased extension, then " · ", then the formatted size. The text goes to the
     * play label for GIFs or to the default label otherwise, and the other label is nulled.
     */
    private fun bindLabel() = with(sizeText) {
        setLength(0)
        append(attach!!.extension.toUpperCase())
        append(" · ")
        FileSizeFormatter.format(attach!!.size, this@with)

        val doc = attach!!
        if (doc.isGif) {
            labelPlayView.text = this
            labelDefaultView.text = null
        } else {
            labelPlayView.text = null
            labelDefaultView.text = this
        }
    }

    private fun bindImage(args: MsgPartHolderBindArgs) {
        val doc = attach!!
        // GIFs use the upscaling crop variant, while other docs use plain center crop.
        imageView.setScaleType(if (doc.isGif) {
            ScaleType.CENTER_CROP_UPSCALE
        } else {
            ScaleType.CENTER_CROP
        })

        imageView.setLocalImage(doc.localImageList)
        if (doc.isGif) {
            // For GIFs, only the remote image with the largest area is passed; maxByOrNull returns
            // null for an empty list. Other docs pass the whole list.
            imageView.setRemoteImage(doc.remoteImageList.maxByOrNull { it.getArea() })
        } else {
            imageView.setRemoteImage(doc.remoteImageList)
        }

        applySizes(args)
    }

    private fun bindUpload(args: MsgPartHolderBindArgs) {
        uploadVc.bind(attach!!, args.uploadProgress, args.uploadMax)
    }

    /**
     * Both top corners take topCornerRadius and both bottom corners take bottomCornerRadius. The
     * video outline radius comes separately from args.cornerRadius.
     */
    private fun applySizes(args: MsgPartHolderBindArgs) {
        val tl = args.topCornerRadius
        val tr = args.topCornerRadius
        val br = args.bottomCornerRadius
        val bl = args.bottomCornerRadius
        cornerRadius = args.cornerRadius

        imageView.setCornerRadius(tl, tr, br, bl)
        placeholder!!.setCornerRadii(tl, tr, br, bl)
        // Makes the outline provider re-read the cornerRadius just stored.
        videoView.invalidateOutline()
    }
}
