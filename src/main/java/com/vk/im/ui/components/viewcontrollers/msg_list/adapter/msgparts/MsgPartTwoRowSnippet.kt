/*
 * Renders a wall-post or poll attachment as a two-row snippet with an icon, a title and a
 * subtitle. inflateView must run first: it creates the view, caches the secondary subtitle string
 * and wires click and long-click to the adapter callback, which reads the holder's current msg and
 * attach. onBind then fills the titles, the icon and the time, and onBubbleColorsChanged recolours
 * the same view. When the attachment yields no title, the rows shift up: the type label becomes
 * the title and the cached string becomes the subtitle.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts

import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vk.core.util.getDrawableCompat
import com.vk.emoji.Emoji
import com.vk.extensions.onClick
import com.vk.extensions.onLongClick
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.attaches.AttachPoll
import com.vk.im.engine.models.attaches.AttachWall
import com.vk.im.engine.models.dialogs.BubbleColors
import com.vk.im.ui.R
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBase
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBindArgs
import com.vk.im.ui.formatters.MentionStrip
import com.vk.im.ui.views.msg.MsgPartIconTwoRowView

class MsgPartTwoRowSnippet : MsgPartHolderBase<Attach>() {
    private lateinit var iconView: MsgPartIconTwoRowView

    /**
     * Filled once in inflateView and shown as the second row only when the title text is empty.
     */
    private var subtitle: String? = null

    override fun inflateView(inflater: LayoutInflater, parent: ViewGroup): View {
        val res = parent.context.resources
        iconView = inflater.inflate(R.layout.vkim_msg_part_snippet, parent, false) as MsgPartIconTwoRowView
        res.getString(R.string.vkim_msg_list_wall_title_primary) // result is unused
        subtitle = res.getString(R.string.vkim_msg_list_wall_title_secondary)
        // msg and attach are force-unwrapped here, so a click while either is null throws.
        iconView.onClick { adapterCallback?.onNestedAttachClick(msg!!, nestedMsg, attach!!) }
        iconView.onLongClick {
            // The long press is consumed only when a callback exists; returning false otherwise
            // lets the event pass on.
            if (adapterCallback != null) {
                adapterCallback?.onNestedAttachMenu(msg!!, nestedMsg, attach!!)
                true
            } else {
                false
            }
        }
        return iconView
    }

    override fun onBubbleColorsChanged(colors: BubbleColors) {
        applyColors(iconView, colors)
    }

    override fun onBind(info: MsgPartHolderBindArgs) {
        bindTitles(info)
        bindIcon(info)
        bindTimeView(info, iconView)
    }

    private fun bindTitles(info: MsgPartHolderBindArgs) {
        val title = getTitleText(info)
        // For example, an attach that is neither a wall post nor a poll gives an empty title and
        // an empty type label, so the first row is blank and the second row shows the cached
        // string.
        if (TextUtils.isEmpty(title)) {
            iconView.setTitleText(getSubtitleText(info))
            iconView.setSubtitleText(subtitle)
        } else {
            // The raw text, markup included, is cut to at most MENTION_MAX_LEN characters before
            // stripping, so a 250-character poll question is trimmed to 100 first.
            val lim: Int = title.length.coerceAtMost(MENTION_MAX_LEN)
            val strippedTitle =
                MentionStrip.stripMentionMarkup(
                    title.substring(0, lim)
                )
            // Emoji replacement runs on the already stripped text.
            val shownTitle = Emoji.getInstance().replaceEmoji(strippedTitle)
            iconView.setTitleText(shownTitle)
            iconView.setSubtitleText(getSubtitleText(info))
        }
    }

    private fun bindIcon(info: MsgPartHolderBindArgs) {
        val iconDrawable = getIconDrawable(info)
        iconView.setIcon(iconDrawable)
    }

    /**
     * Wall posts give the owner's name and polls give the question; any other attach gives an
     * empty string, which bindTitles treats as no title.
     */
    private fun getTitleText(info: MsgPartHolderBindArgs): String {
        val attach = info.attach
        return when {
            attach is AttachWall -> attach.ownerName
            attach is AttachPoll -> attach.poll.question
            else -> ""
        }
    }

    private fun getSubtitleText(info: MsgPartHolderBindArgs): String {
        val res = iconView.resources
        val attach = info.attach
        return when {
            attach is AttachWall -> res.getString(R.string.vkim_msg_list_wall_title_primary)
            attach is AttachPoll -> res.getString(R.string.vkim_msg_list_poll_subtitle)
            else -> ""
        }
    }

    /**
     * Only polls get the poll icon, and every other attach gets the wall-post icon; both lookups
     * are force-unwrapped.
     */
    private fun getIconDrawable(info: MsgPartHolderBindArgs): Drawable {
        return if (info.attach is AttachPoll) {
            iconView.context.getDrawableCompat(R.drawable.vkim_ic_attach_poll)!!
        } else {
            // wall post attach
            iconView.context.getDrawableCompat(R.drawable.vkim_ic_attach_wall_post)!!
        }
    }

    companion object {
        /**
         * Character limit on the raw title text used in bindTitles.
         */
        private val MENTION_MAX_LEN = 100
    }
}
