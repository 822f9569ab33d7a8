/*
 * Runs text through the shared Emoji instance's replaceEmoji, treating null as empty text and
 * ignoring params.
 */
package com.vk.im.ui.components.dialogs_list.formatters

import android.annotation.SuppressLint
import com.vk.emoji.Emoji

/**
 * Заменяет emoji в тексте
 */
@SuppressLint("StaticFieldLeak")
object EmojiFormatter : Formatter {
    private val emoji = Emoji.getInstance()

    override fun format(text: CharSequence?, params: List<String>): CharSequence {
        return emoji.replaceEmoji(text ?: "")
    }
}
