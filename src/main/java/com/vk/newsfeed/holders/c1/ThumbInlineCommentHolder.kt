/*
 * Shows the first attachment of one feed comment as a thumbnail and opens a matching viewer when
 * that thumbnail is tapped. onBind and onClick both find the comment at commentIndex in the post's
 * CommentsActivity. Photos open an image viewer over all of that comment's photos, videos go to
 * VideoBridge, and image documents open a one-item viewer. The imageViewer field is set by
 * openDocument and showPhotoViewer and cleared by each callback's onDismiss, so a second photo or
 * document viewer is not stacked on an open one.
 */
package com.vk.newsfeed.holders.c1

import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import com.facebook.drawee.drawable.ScalingUtils
import com.vk.bridges.ImageViewer
import com.vk.bridges.ImageViewerBridge
import com.vk.bridges.VideoBridge
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.core.util.toActivity
import com.vk.dto.common.Attachment
import com.vk.dto.newsfeed.activities.CommentsActivity
import com.vk.dto.newsfeed.entries.Post
import com.vk.extensions.dpToPx
import com.vk.extensions.findView
import com.vk.extensions.viewRect
import com.vk.extensions.isClickLocked
import com.vk.imageloader.view.VKImageView
import com.vtosters.lite.R
import com.vtosters.lite.attachments.DocumentAttachment
import com.vtosters.lite.attachments.PhotoAttachment
import com.vtosters.lite.attachments.VideoAttachment

abstract class ThumbInlineCommentHolder(@LayoutRes layoutId: Int, parent: ViewGroup) : InlineCommentHolder(layoutId, parent), View.OnAttachStateChangeListener {
    private val thumbView: VKImageView = itemView.findView(R.id.comment_image_attachment)
    /**
     * Set to thumbView on a thumbnail tap and to null on any other click; ActivityViewerCallback
     * returns it as the view the viewer animates from.
     */
    private var clickedView: View? = null
    // Set while a viewer is shown, so that a second one is not opened on top of it
    private var imageViewer: ImageViewer.ImageViewerSession<*>? = null

    init {
        thumbView.apply {
            setPlaceholderColor(VKThemeHelper.resolveColor(R.attr.placeholder_icon_foreground_secondary))
            setActualScaleType(ScalingUtils.ScaleType.CENTER_CROP)
            setOnClickListener(this@ThumbInlineCommentHolder)
        }
        itemView.addOnAttachStateChangeListener(this)
    }

    override fun onViewAttachedToWindow(v: View) = Unit

    override fun onViewDetachedFromWindow(v: View) = Unit

    /**
     * CommentPhotoViewerCallback calls this with commentIndex, not with the photo position;
     * subclasses can override it to return another view.
     */
    protected open fun findViewForPosition(position: Int): View {
        return thumbView
    }

    protected fun getClickedView() = clickedView

    protected fun loadThumb(view: VKImageView, attachment: Attachment?) {
        if (attachment is PhotoAttachment) {
            // Picks the photo size for the view's layout width, or for 130dp in pixels when the
            // view has no layout params yet.
            val size = attachment.photo.getImageByWidth((view.layoutParams?.width ?: resources.dpToPx(130.0f)))
            view.load(size?.url)
        } else when {
            attachment is VideoAttachment -> view.load(attachment.thumbUrl)
            attachment is DocumentAttachment && attachment.isImage() -> view.load(attachment.thumbUrl)
            else -> view.clear()
        }
    }

    protected fun openVideo(attachment: VideoAttachment) {
        // If the context does not resolve to an activity, nothing is opened.
        parent.context.toActivity()?.let {
            VideoBridge.get().openVideo(it, attachment.video, ref)
        }
    }

    protected fun openDocument(attachment: DocumentAttachment) {
        if (imageViewer != null) return
        // Needs a non-empty url and an image document; the viewer gets a one-item list and starts
        // at index 0.
        if ((attachment.url?.count() ?: 0) > 0 && attachment.isImage()) {
            parent.context.toActivity()?.let { activity ->
                imageViewer = ImageViewerBridge.get().show(0, listOf(attachment), activity, ActivityViewerCallback())
            }
        }
    }

    protected fun showPhotoViewer(position: Int) {
        if (imageViewer != null) return
        val attachments = (item?.activity as? CommentsActivity)?.comments?.getOrNull(commentIndex)?.attachments
        // Only photos are kept, so position indexes this filtered list: for attachments [photo A,
        // doc, photo B], position 0 shows A and 1 shows B. Returns without opening when the
        // comment or its attachments are missing.
        val photos = attachments?.filterIsInstance<PhotoAttachment>()?.mapNotNull { it.photo } ?: return
        parent.context.let { context ->
            imageViewer = ImageViewerBridge.get().show(position, photos, context, CommentPhotoViewerCallback(true))
        }
    }

    override fun onBind(post: Post) {
        super.onBind(post)
        (post.activity as? CommentsActivity)?.comments?.getOrNull(commentIndex)?.attachments?.let {
            loadThumb(thumbView, it.firstOrNull())
        }
    }

    override fun onClick(v: View) {
        val isThumb = v == thumbView
        if (isThumb) {
            // A locked click is ignored before clickedView is changed.
            if (isClickLocked()) return
            clickedView = thumbView
            val attachment = (item?.activity as? CommentsActivity)?.comments?.getOrNull(commentIndex)?.attachments?.firstOrNull() ?: return
            when {
                // Index 0 is right here because the first attachment is a photo, so it is also
                // first among the filtered photos.
                attachment is PhotoAttachment -> showPhotoViewer(0)
                attachment is VideoAttachment -> openVideo(attachment)
                attachment is DocumentAttachment && attachment.isImage() -> openDocument(attachment)
            }
        } else {
            // Cleared so the activity viewer does not animate from a stale thumbnail after a click
            // handled by the base class.
            clickedView = null
            super.onClick(v)
        }
    }

    inner class ActivityViewerCallback : ImageViewer.ViewerCallback {
        override fun getViewForPosition(position: Int) = getClickedView()
        /**
         * Casts parent to View, so this needs the holder's parent to be a View.
         */
        override fun getContainerRect() = (parent as View).viewRect()
        override fun onDismiss() {
            imageViewer = null
        }
    }

    inner class CommentPhotoViewerCallback(private val allowSwipe: Boolean, private val caption: String? = null) : ImageViewer.ViewerCallback {
        override fun getViewForPosition(position: Int) = findViewForPosition(commentIndex)
        override fun getDescription(position: Int, count: Int) = caption
        /**
         * Keeps the default transition but applies this callback's allowSwipe flag.
         */
        override fun getTransition() = super.getTransition().withAllowSwipe(allowSwipe)
        override fun onDismiss() {
            imageViewer = null
        }
    }
}
