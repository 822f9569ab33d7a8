/*
 * Draws the composer's attachment rows into a LinearLayout taken from the fragment's view, and
 * rebuilds every row from its own copy of the list whenever the list changes. The presenter is
 * injected through setPresenter, started once the view exists and stopped when the view is
 * destroyed. Taps on a row's title or remove button go to the preview callbacks the presenter
 * registers. Each title comes from the attachment's own text, then a label chosen by type, then
 * the class name.
 */
package com.vk.newsfeed.posting.viewpresenter.attachments

import android.app.Activity
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.vk.core.util.Screen
import com.vk.dto.common.Attachment
import com.vk.extensions.setVisible
import com.vk.newsfeed.posting.PostingChildView
import com.vk.newsfeed.posting.PostingContractsAttachmentsPresenter
import com.vk.newsfeed.posting.PostingContractsAttachmentsView
import com.vk.newsfeed.posting.PostingFragmentView
import com.vtosters.lite.R
import com.vtosters.lite.attachments.GeoAttachment
import com.vtosters.lite.attachments.MarketAttachment
import com.vtosters.lite.attachments.PollAttachment
import com.vtosters.lite.attachments.PendingDocumentAttachment
import com.vtosters.lite.attachments.PendingPhotoAttachment
import com.vtosters.lite.attachments.PendingVideoAttachment
import com.vtosters.lite.attachments.PhotoAttachment
import com.vtosters.lite.attachments.VideoAttachment
import com.vtosters.lite.utils.PostPublisher

/**
 * The post's attachments under its text, one row each with a button that takes it out.
 * [ownerId] is the user writing the post.
 */
class AttachmentsPostingViewController(private val activity: Activity, private val ownerId: Int, private val fragment: PostingFragmentView) :
    PostingContractsAttachmentsView, PostingChildView<PostingContractsAttachmentsPresenter> {

    private var presenter: PostingContractsAttachmentsPresenter? = null
    private var callbacks: AttachmentsPreviewInterfaces? = null
    private var container: LinearLayout? = null
    /**
     * The list outlives the container: render does nothing without a container, and the rows
     * appear on the first render after onViewCreated.
     */
    private val attachments = ArrayList<Attachment>()

    override fun getPresenter(): PostingContractsAttachmentsPresenter? = presenter

    override fun setPresenter(presenter: PostingContractsAttachmentsPresenter?) {
        this.presenter = presenter
    }

    override fun onViewCreated(view: View) {
        // The container has to be found before onStart, because onStart pushes the attachments and
        // render needs the container to draw them.
        container = view.findViewById(R.id.posting_attachments)
        presenter?.onStart()
    }

    override fun onDestroyView() {
        presenter?.onStop()
        // Without a container later renders do nothing until the next onViewCreated, while the
        // list stays as it is.
        container = null
    }

    override fun getActivity(): Activity = activity

    override fun setPreviewCallbacks(callbacks: AttachmentsPreviewInterfaces?) {
        this.callbacks = callbacks
    }

    override fun setIsVisible(isVisible: Boolean) {
        container?.setVisible(isVisible)
    }

    override fun addAttachment(attachment: Attachment) {
        attachments += attachment
        render()
    }

    /**
     * Returns a copy, so callers can neither change the rows' list nor see later changes to it.
     */
    override fun getAttachments(): List<Attachment> = ArrayList(attachments)

    override fun hasAttachments(): Boolean = attachments.isNotEmpty()

    override fun isAttachmentsEmpty(): Boolean = attachments.isEmpty()

    override fun setAttachments(attachments: List<Attachment>) {
        this.attachments.clear()
        // The caller's elements are copied in, so later changes to the caller's list do not affect
        // these rows.
        this.attachments.addAll(attachments)
        render()
    }

    private fun render() {
        val container = container ?: return
        // Every render rebuilds all rows from scratch and reuses no views.
        container.removeAllViews()
        for (attachment in attachments) {
            val row = LinearLayout(activity).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                setPadding(Screen.dp(16), Screen.dp(4), Screen.dp(8), Screen.dp(4))
            }
            val title = TextView(activity).apply {
                // The title is the first non-null of: product title, place title, poll question,
                // the type label, then the simple class name without its "Attachment" suffix. For
                // example, a class named FooAttachment with none of these reads "Foo".
                text = (attachment as? MarketAttachment)?.good?.title ?: (attachment as? GeoAttachment)?.title
                    ?: (attachment as? PollAttachment)?.question
                    ?: label(attachment)
                    ?: attachment.javaClass.simpleName.removeSuffix("Attachment")
                // Title taps go to onAttachmentClick; nothing here calls onImageClick.
                setOnClickListener { callbacks?.onAttachmentClick(attachment) }
            }
            // A zero width with weight 1 gives the title all the space the remove button leaves.
            row.addView(title, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            val remove = TextView(activity).apply {
                text = "\u2715"
                contentDescription = activity.getString(R.string.posting_attachment_remove)
                setPadding(Screen.dp(12), Screen.dp(8), Screen.dp(12), Screen.dp(8))
                // The listener captures this row's attachment object, so removal targets that
                // object even after later renders.
                setOnClickListener { callbacks?.onRemoveClick(attachment) }
            }
            row.addView(remove)
            container.addView(row)
        }
    }

    /** A photo or video row reads what it is (a video its title where it has one), a document from the device its file's name. */
    private fun label(attachment: Attachment): String? = when (attachment) {
        is PhotoAttachment, is PendingPhotoAttachment -> activity.getString(R.string.attach_photo)
        is VideoAttachment -> attachment.video.title?.ifEmpty { null } ?: activity.getString(R.string.attach_video)
        is PendingVideoAttachment -> activity.getString(R.string.attach_video)
        is PendingDocumentAttachment -> PostPublisher.fileName(activity, Uri.parse(attachment.fileUri))
        else -> null
    }
}
