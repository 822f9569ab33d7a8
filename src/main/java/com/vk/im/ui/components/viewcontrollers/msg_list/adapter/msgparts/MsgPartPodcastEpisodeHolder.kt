/*
 * Shows a podcast episode attachment as a large link snippet with a button and a caption.
 * inflateView caches the context and the view, sets a color placeholder and wires the click and
 * long-click handlers to the adapter callback. onBind copies the callback, msg, nestedMsg and
 * attach from its args, builds an image list from the episode's image sizes and fills the view.
 * The lateinit fields mean inflateView must come first.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vk.core.extensions.setOnClick
import com.vk.core.util.resolveDimenPx
import com.vk.im.engine.models.Image
import com.vk.im.engine.models.ImageList
import com.vk.im.engine.models.attaches.AttachPodcastEpisode
import com.vk.im.engine.models.dialogs.BubbleColors
import com.vk.im.ui.R
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBase
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBindArgs
import com.vk.im.ui.drawables.RoundCornerColorDrawable
import com.vk.im.ui.views.msg.MsgPartSnippetView

class MsgPartPodcastEpisodeHolder : MsgPartHolderBase<AttachPodcastEpisode>() {

    private lateinit var snippetView: MsgPartSnippetView
    /**
     * Cached here so onBind can load strings and drawables without a parent.
     */
    private lateinit var context: Context

    override fun inflateView(inflater: LayoutInflater, parent: ViewGroup): View {
        context = parent.context
        val resources = parent.context.resources

        snippetView = inflater.inflate(R.layout.vkim_msg_part_link_large, parent, false) as MsgPartSnippetView
        snippetView.apply {
            val placeHolder = resources.getColor(R.color.vkim_msg_part_placeholder)
            setImagePlaceholder(RoundCornerColorDrawable(placeHolder))
            setOnClick { adapterCallback?.onNestedAttachClick(msg!!, nestedMsg, attach!!) }
            // Always consumes the long press, even when adapterCallback is null.
            setOnLongClickListener { adapterCallback?.onNestedAttachMenu(msg!!, nestedMsg, attach!!); true }
        }
        return snippetView
    }

    override fun onBubbleColorsChanged(colors: BubbleColors) = applySnippetColors(snippetView, colors)

    override fun onBind(args: MsgPartHolderBindArgs) {
        // Storing these here lets the click handlers act on this bind's message; the cast throws
        // ClassCastException for any other attach type.
        adapterCallback = args.callback
        msg = args.msg
        nestedMsg = args.nestedMsg
        attach = args.attach as AttachPodcastEpisode

        val button = context.getString(R.string.vkim_msg_list_playlist_button)
        val image = ArrayList<Image>()
        // A null image or null size list leaves the list empty; for example, two sizes become an
        // ImageList of two Images carrying width, height and url.
        attach!!.podcastEpisode.image?.imageSizes?.forEach {
            image.add(Image(it.width, it.height, it.url))
        }

        snippetView.apply {
            setImages(null, ImageList(image))
            setImageOverlay(null)
            // Replaces the color placeholder set in inflateView on every bind.
            setImagePlaceholder(this@MsgPartPodcastEpisodeHolder.context.resources.getDrawable(R.drawable.bg_podcast_36_placeholder))

            // A null title is shown as an empty string.
            setTitle(attach!!.podcastEpisode.title ?: "", 1)
            setButtonText(button)
            setCaptionText(this@MsgPartPodcastEpisodeHolder.context.getString(R.string.vkim_msg_podcast_episode_single))
        }

        bindTimeView(args, snippetView)
    }
}
