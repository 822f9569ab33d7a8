/*
 * Shows a document attachment in a feed post as a thumbnail with a short caption and reacts to
 * taps on it. onBind fills the caption and the accessibility description from the bound
 * attachment, then picks a local or remote preview image. onClick opens images in the shared image
 * viewer and queues other http documents for download into the public Downloads folder.
 * onLongClick hands GIF links to an external viewer. One StringBuilder is reused for the caption
 * and then the description, so the order of those steps matters.
 */
package com.vk.newsfeed.holders.attachments

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.bridges.ImageViewer
import com.vk.bridges.ImageViewerBridge
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.core.util.MediaLoadingInfo
import com.vk.core.util.toActivity
import com.vk.dto.common.ImageSize
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.extensions.viewRect
import com.vk.im.ui.utils.pool.ObjectFactory
import com.vk.libvideo.autoplay.AutoPlay
import com.vk.newsfeed.FrescoImageView
import com.vtosters.lite.R
import com.vtosters.lite.attachments.DocumentAttachment
import com.vtosters.lite.attachments.PendingDocumentAttachment
import com.vtosters.lite.data.PostInteract
import com.vtosters.lite.ui.adapters.holders.DocumentHolder
import java.io.File
import java.lang.ref.WeakReference

/**
 * When withDownscale is false, the fade is also switched off, so the thumbnail appears without
 * animation.
 */
class DocumentThumbnailHolder(
    parent: ViewGroup,
    withDownscale: Boolean = true
) : BaseAttachmentHolder(
    R.layout.attach_document_thumb_post,
    parent
),
    View.OnClickListener, View.OnLongClickListener {

    private val thumbnailView: FrescoImageView =
        itemView.findViewById(R.id.image)
    private val infoView: TextView = itemView.findViewById(R.id.info)
    /**
     * Reused on every bind to avoid allocating. It is cleared before the caption is built and
     * again before the description is built.
     */
    private val infoBuilder = StringBuilder()

    init {
        itemView.setOnClickListener(this)
        itemView.setOnLongClickListener(this)

        thumbnailView.setWithImageDownscale(withDownscale)
        if (!withDownscale) {
            thumbnailView.setFadeDuration(0)
        }
        thumbnailView.setPlaceholder(ColorDrawable(VKThemeHelper.resolveColor(R.attr.placeholder_icon_foreground)))
    }

    /**
     * Holds the parent weakly, so create returns null once the parent has been collected, and the
     * pool gets no holder.
     */
    class HolderFactory(parent: ViewGroup) : ObjectFactory<DocumentThumbnailHolder?>() {

        private val groupRef = WeakReference(parent)

        override fun create(): DocumentThumbnailHolder? =
            groupRef.get()?.let { DocumentThumbnailHolder(it) }
    }

    fun setCornerRadius(cornerRadius: Int) {
        thumbnailView.setCornerRadius(cornerRadius)
    }

    override fun onBind(newsEntry: NewsEntry) {
        infoBuilder.setLength(0)

        // Only DocumentAttachment is handled. Any other attachment leaves the caption and image as
        // a previous bind set them.
        when (val attachment = attachment) {
            is DocumentAttachment -> {
                // A GIF with autoplay on shows only its extension, such as "GIF". Otherwise the
                // caption is the uppercased extension, a middle dot and the formatted size. With
                // no extension, it is the size alone.
                if ("gif" == attachment.extension && MediaLoadingInfo.isGifAutoPlayEnabled()) {
                    infoBuilder.append(attachment.extension.toUpperCase())
                } else {
                    val sizeString = DocumentHolder.formatSize(attachment.size, resources)
                    if (!attachment.extension.isNullOrEmpty()) {
                        infoBuilder.append(attachment.extension.toUpperCase())
                        infoBuilder.append(" · ")
                    }
                    infoBuilder.append(sizeString)
                }

                infoView.text = infoBuilder

                // The description is the "document" string, a space, and the caption read back
                // from infoView.
                infoBuilder.setLength(0)
                infoBuilder.append(getString(R.string.document))
                infoBuilder.append(' ')
                infoBuilder.append(infoView.text)
                itemView.contentDescription = infoBuilder

                thumbnailView.setIgnoreTrafficSaverPredicate(::isAdvertisement)

                // A pending document shows its local thumb, and any other document shows its
                // preview sizes. The unused source is set to null each time, so a recycled view
                // never keeps the previous item's image.
                if (attachment is PendingDocumentAttachment) {
                    thumbnailView.setLocalImage(
                        ImageSize(
                            attachment.thumb,
                            attachment.width,
                            attachment.height
                        )
                    )
                    thumbnailView.setRemoteImage(null as ImageSize?)
                } else {
                    thumbnailView.setLocalImage(null as ImageSize?)

                    thumbnailView.setRemoteImage(
                        attachment.preview?.getImageSizes()
                    )
                }
            }
        }
    }

    override fun onClick(v: View?) {
        // Taps do nothing unless the attachment is a document with a non-empty url.
        val attachment: DocumentAttachment = attachment as? DocumentAttachment ?: return
        val url = attachment.url ?: return
        if (url.isNullOrEmpty()) return
        // Reported as open_photo for both branches, including downloads.
        postInteract?.report(PostInteract.Type.open_photo)
        if (attachment.isImage()) {
            val context = parent.context
            val activity = context?.toActivity() ?: return
            ImageViewerBridge.get().show(
                0,
                listOf(attachment),
                activity,
                object : ImageViewer.ViewerCallback {
                    // Read when the viewer opens. wasReleased records whether autoplay was
                    // released at that moment, and onDismiss resumes playback only in that case.
                    private val autoPlay: AutoPlay? = (this@DocumentThumbnailHolder.attachment as DocumentAttachment).documentAutoPlay()
                    private val wasReleased: Boolean = autoPlay?.isReleased() ?: false
                    // The indices are ignored because the viewer is given exactly one item.
                    override fun getUrl(i: Int, j: Int): String? = attachment.imageUrl
                    override fun getViewForPosition(i: Int): FrescoImageView = thumbnailView
                    override fun getContainerRect(): Rect? = parent?.viewRect()
                    override fun prepareVideo() {
                        autoPlay?.prepare()
                    }

                    override fun onDismiss() {
                        if (wasReleased) {
                            autoPlay?.play()
                        }
                    }
                }
            )
        } else {
            // Non-http urls are ignored. The saved file is named after the url's last path segment
            // in the Downloads folder.
            if (url.startsWith("http")) {
                val uri = Uri.parse(url)
                val req = DownloadManager.Request(uri)
                val destinationFolder =
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                req.setDestinationUri(Uri.fromFile(File(destinationFolder, uri.lastPathSegment)))
                req.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                req.allowScanningByMediaScanner()
                (parent.context?.getSystemService(Context.DOWNLOAD_SERVICE) as? DownloadManager)?.enqueue(
                    req
                )
            }
        }
    }

    /**
     * Consumes the long click only for a GIF extension, matched case-insensitively, which it opens
     * with ACTION_VIEW. Otherwise it returns false so the long click is not consumed.
     */
    override fun onLongClick(v: View?): Boolean {
        val attachment: DocumentAttachment = attachment as? DocumentAttachment ?: return false
        val url = attachment.url ?: return false
        if (url.isNullOrEmpty()) return false
        if (attachment.extension?.equals("gif", ignoreCase = true) == true) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            parent.context?.startActivity(intent)
            return true
        }
        return false
    }
}
