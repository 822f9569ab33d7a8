/*
 * Shows an artist's bio as a text block with links. Link parsing is followed by emoji replacement.
 * The ExpandController owns the expanded flag. While it is false, the text is collapsed, and each
 * expand span calls back to the controller. The holder only reads the flag, so the text changes
 * only when the row is bound again.
 */
package com.vk.music.ui.common

import android.text.Spannable
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import com.vk.common.links.LinkParser
import com.vk.core.view.links.LinkedTextView
import com.vk.emoji.Emoji
import com.vtosters.lite.ExpandTextSpan
import com.vtosters.lite.R

class MusicExpandableDescriptionHolder(
    root: ViewGroup,
    private val expandController: ExpandController
) : MusicViewHolder<CharSequence>(R.layout.music_artist_bio, root) {
    /**
     * Implemented by the owner of the list, which keeps the expanded state across binds.
     */
    interface ExpandController {
        val isExpanded : Boolean
        fun expand(expand: Boolean)
    }

    /**
     * Link options and text selection are enabled once here rather than on every bind.
     */
    private val description: LinkedTextView = itemView.findViewById<LinkedTextView>(R.id.tv_artist_description).apply {
        // Turns on the link text view's message options.
        setCanShowMessageOptions(true)
        setTextIsSelectable(true)
    }

    /**
     * Empty or null text hides the whole block instead of showing an empty line.
     */
    override fun bind(data: CharSequence) {
        if(!TextUtils.isEmpty(data)) {
            var text: CharSequence = Emoji.getInstance().replaceEmoji(LinkParser.parse(data, 779))
            if (!expandController.isExpanded) {
                // When collapsed, the text is shortened and every expand span is wired to ask the
                // controller to expand; the controller is expected to rebind.
                text = LinkParser.collapse(text, true)
                // The expand spans can be reached only when the collapsed text is Spannable.
                // Otherwise, no link is wired.
                if (text is Spannable) {
                    text.getSpans(0, text.length, ExpandTextSpan::class.java)?.apply {
                        for (expandTextSpan in this) {
                            // Each expand span asks for expansion.
                            expandTextSpan?.setOnClickListener { expandController.expand(true) }
                        }
                    }
                }
            }
            // Text is only reassigned when it differs, avoiding a relayout and loss of selection
            // on repeated binds.
            if (!TextUtils.equals(text, description.text)) {
                description.text = text
            }
            // Shown again here because a recycled row may have been hidden by an earlier empty
            // bind.
            description.visibility = View.VISIBLE
        } else {
            description.visibility = View.GONE
        }
    }

}
