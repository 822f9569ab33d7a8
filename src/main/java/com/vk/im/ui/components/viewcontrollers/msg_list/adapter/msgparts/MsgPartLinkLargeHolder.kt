/*
 * Displays a link attachment as a large snippet card inside a message bubble. inflateView creates
 * the MsgPartSnippetView once, gives it a rounded placeholder and sends click and long click to
 * adapterCallback with the holder's current message and attachment. onBind then fills the image,
 * overlay, title, button and caption from the bound AttachLink. snippetView is lateinit, so
 * inflateView must run before onBind or onBubbleColorsChanged.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.vk.core.extensions.setOnClick
import com.vk.core.util.Screen
import com.vk.emoji.Emoji
import com.vk.im.engine.models.attaches.AttachLink
import com.vk.im.engine.models.dialogs.BubbleColors
import com.vk.im.ui.R
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBase
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBindArgs
import com.vk.im.ui.drawables.RoundCornerColorDrawable
import com.vk.im.ui.formatters.SiteNameExtractor
import com.vk.im.ui.views.msg.MsgPartSnippetView

class MsgPartLinkLargeHolder : MsgPartHolderBase<AttachLink>() {

    private lateinit var snippetView: MsgPartSnippetView
    /**
     * Reused for each caption built from the URL host, so binding a link without a description
     * allocates no new builder.
     */
    private val siteNameBuffer = StringBuilder()

    private fun resolveColor(context: Context, @ColorRes colorRes: Int) = ContextCompat.getColor(context, colorRes)

    private fun getButtonText(context: Context, link: AttachLink): CharSequence {
        return if (isStory(link)) {
            context.getString(R.string.vkim_attach_story_button)
        } else {
            link.buttonText
        }
    }

    /**
     * An empty description falls back to the host from the URL. The shared buffer is cleared,
     * refilled and returned as the caption itself.
     */
    private fun getCaptionText(link: AttachLink): CharSequence {
        return if (link.description.isEmpty()) {
            siteNameBuffer.setLength(0)
            SiteNameExtractor.appendHost(link.url, siteNameBuffer)
            siteNameBuffer
        } else {
            link.description
        }
    }

    /**
     * AMP and article links both get 22dp, matching the single overlay icon that getImageOverlay
     * picks for either flag. Any other link gets no padding.
     */
    private fun getImageOverlayPadding(link: AttachLink): Int {
        return when {
            link.hasAmp -> Screen.dp(22)
            link.hasArticle -> Screen.dp(22)
            else -> 0
        }
    }

    private fun getImageOverlay(context: Context, link: AttachLink): Drawable? {
        val overlayDrawableRes = when {
            link.hasAmp -> R.drawable.ic_longreads_amp_36
            link.hasArticle -> R.drawable.ic_longreads_amp_36
            else -> 0
        }
        // A resource id of 0 means neither flag is set, so the view gets no overlay.
        return if (overlayDrawableRes != 0) {
            ContextCompat.getDrawable(context, overlayDrawableRes)
        } else {
            null
        }
    }

    // Title gets two lines only for a non-story link without a button
    private fun getCaptionMode(link: AttachLink): Int {
        if (isStory(link)) return 1
        return if (link.buttonText.isEmpty())
            2
        else
            1
    }

    private fun getTitleText(context: Context, link: AttachLink): CharSequence {
        if (isStory(link)) return context.getString(R.string.vkim_msg_story_single)
        // A whitespace-only title counts as missing and shows the generic link label. Otherwise
        // emoji in the title are replaced before display.
        return if (link.linkTitle.isBlank()) {
            context.getString(R.string.vkim_msg_link_single)
        } else {
            Emoji.getInstance().replaceEmoji(link.linkTitle)
        }
    }

    private fun isStory(link: AttachLink): Boolean {
        return link.url.startsWith("https://vk.com/story")
    }

    override fun inflateView(inflater: LayoutInflater, parent: ViewGroup): View {
        val context = parent.context

        // Inflate view
        snippetView = inflater.inflate(R.layout.vkim_msg_part_link_large, parent, false) as MsgPartSnippetView

        // Setup image placeholder
        val imageTitleText = context.getString(R.string.vkim_msg_link_single)
        val placeholder = RoundCornerColorDrawable(
                resolveColor(context, R.color.vkim_msg_part_placeholder),
                cornerRadiusSmall
        )
        snippetView.setImagePlaceholder(placeholder)

        // Setup click and long click
        snippetView.setOnClick(View.OnClickListener {
            // Relies on onBind having set msg and attach; the !! throws if either is still null.
            adapterCallback?.onNestedAttachClick(msg!!, nestedMsg, attach!!)
        })
        snippetView.setOnLongClickListener {
            adapterCallback?.onNestedAttachMenu(msg!!, nestedMsg, attach!!)
            // The long click is reported as handled only when a callback exists, so without one
            // the event is left unconsumed.
            adapterCallback != null
        }

        return snippetView
    }

    override fun onBubbleColorsChanged(colors: BubbleColors) {
        applySnippetColors(snippetView, colors)
    }

    override fun onBind(args: MsgPartHolderBindArgs) {
        val context = snippetView.context
        // onBind requires the attachment to be set before it is called.
        val link = attach!!
        val caption = getCaptionText(link)

        // Bind
        snippetView.setImageList(link.previewImageList)
        snippetView.setImageOverlay(getImageOverlay(context, link))
        snippetView.setImageOverlayPadding(getImageOverlayPadding(link))
        snippetView.setTitle(getTitleText(context, link), getCaptionMode(link))
        snippetView.setButtonText(getButtonText(context, link))
        snippetView.setCaptionText(caption)
        // The caption also serves as the accessibility description, so a link without a
        // description is announced by its host.
        snippetView.contentDescription = caption

        // Bind time
        bindTimeView(args, snippetView)
    }

}
