/*
 * Renders an AttachNarrative as a snippet card with an image, a title, a button caption and an
 * upload indicator. inflateView builds the views and wires their listeners to the adapter
 * callback. Those listeners read the base holder's msg, nestedMsg and attach when clicked, so they
 * act on whichever attach is bound at that moment. onBind must run after inflateView, because it
 * reads the context and views that inflateView sets.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vk.core.extensions.setOnClick
import com.vk.core.util.resolveDimenPx
import com.vk.core.view.UploadProgressView
import com.vk.im.engine.models.attaches.AttachNarrative
import com.vk.im.engine.models.dialogs.BubbleColors
import com.vk.im.ui.R
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBase
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBindArgs
import com.vk.im.ui.drawables.RoundCornerColorDrawable
import com.vk.im.ui.formatters.DisplayNameFormatter
import com.vk.im.ui.views.msg.MsgPartSnippetView

class MsgPartNarrativeHolder(

) : MsgPartHolderBase<AttachNarrative>() {

    /**
     * Taken from the parent in inflateView and used by onBind for string lookups.
     */
    private lateinit var context: Context
    private lateinit var snippetView: MsgPartSnippetView
    private lateinit var uploadVc: UploadVc

    private val nameFormatter = DisplayNameFormatter()

    override fun inflateView(inflater: LayoutInflater, parent: ViewGroup): View {
        val ctx = parent.context
        context = ctx
        val r = ctx.resources
        val view = inflater.inflate(R.layout.vkim_msg_part_story, parent, false)
        snippetView = view.findViewById(R.id.snippet)
        uploadVc = UploadVc(
                view.findViewById<UploadProgressView>(R.id.upload),
                View.OnClickListener {
                    adapterCallback?.onNestedAttachLongClick(msg!!, nestedMsg, attach!!)
                }
        )
        // Placeholder shown while snippet images are absent: the placeholder colour with the small
        // corner radius resolved from the theme.
        snippetView.setImagePlaceholder(RoundCornerColorDrawable(
                r.getColor(R.color.vkim_msg_part_placeholder),
                context.resolveDimenPx(R.attr.im_msg_part_corner_radius_small)
        ))
        snippetView.setOnClick {
            adapterCallback?.onNestedAttachClick(msg!!, nestedMsg, attach!!)
        }
        // Returning true consumes the long press, so it does not also fire as a click.
        snippetView.setOnLongClickListener {
            adapterCallback?.onNestedAttachMenu(msg!!, nestedMsg, attach!!)
            true
        }
        return view
    }

    override fun onCornersChanged(topLeft: Int, topRight: Int, bottomLeft: Int) = run {
        uploadVc.updateProgress(topLeft, topRight, bottomLeft)
    }

    override fun onBubbleColorsChanged(colors: BubbleColors) = run {
        applySnippetColors(snippetView, colors)
    }

    override fun onIndexChanged(index: Int) = run {
        uploadVc.showUploading(index)
    }

    override fun onSizeChanged(size: Int) = run {
        uploadVc.animateDismiss(size)
    }

    override fun onBind(args: MsgPartHolderBindArgs) {
        // Binding requires an attach; a null attach throws here.
        val attach = this.attach!!
        val author = args.profiles.users.get(args.msg.from.id)

        val nameFormatted = nameFormatter.formatProfile(author)
        // A non-empty formatted author name goes into the titled story string. An empty name falls
        // back to the plain single-story string.
        val actionTitleFormat: String = when {
            nameFormatted.isNotEmpty() -> context.getString(R.string.vkim_attach_story_title, nameFormatted)
            else -> context.getString(R.string.vkim_msg_story_single)
        }
        val captionButtonFormat = context.getString(R.string.vkim_attach_story_button)
        val image = attach.images
        // The attach's own title wins, and the author-based text is used only when that title is
        // empty. For example, an empty title with author name X gives the titled story string
        // containing X.
        val title = attach.title.ifEmpty { actionTitleFormat }

        snippetView.setImages(null, image)
        snippetView.setImageOverlay(null)
        snippetView.setTitle(title, 1)
        snippetView.setButtonText(captionButtonFormat)
        snippetView.setCaptionText("vk.com")

        bindTimeView(args, snippetView)

        // Hands the attach, plus the current upload progress and maximum from the bind arguments,
        // to the upload controller.
        uploadVc.bind(attach, args.uploadProgress, args.uploadMax)
    }
}
