/*
 * Builds the three forms of a text. Links and time codes are marked first, emoji are replaced over
 * that result, and the preview is cut from the full form. The plain original text serves as the
 * content description.
 */
package com.vk.common.links

import com.vk.emoji.Emoji
import com.vtosters.lite.LinkParserParams

/** A text made ready to show: in full with its links, cut to a preview ([LinkParser.collapse]), and as it is read aloud. */
class ParsedText(val fullText: CharSequence, val collapsedText: CharSequence, val contentDescription: CharSequence) {

    companion object {
        @JvmStatic
        fun parse(text: CharSequence, params: LinkParserParams?, @Suppress("UNUSED_PARAMETER") scale: Float): ParsedText {
            val full = Emoji.getInstance().replaceEmoji(LinkParser.parseLinks(text, params))
            return ParsedText(full, LinkParser.collapse(full, true), text.toString())
        }
    }
}
