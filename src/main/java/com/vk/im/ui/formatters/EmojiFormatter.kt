/*
 * Delegates each call to the shared Emoji instance's replaceEmoji.
 */
package com.vk.im.ui.formatters

import com.vk.emoji.Emoji

/** Puts the emoji images into a text (com.vk.emoji.Emoji). */
class EmojiFormatter {
    fun replaceEmoji(text: CharSequence?): CharSequence = Emoji.getInstance().replaceEmoji(text)
}
