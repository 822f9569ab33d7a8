/*
 * Replaces id or club markup with its captured name: "hi [id5|Anna]" becomes "hi Anna".
 */
package com.vk.im.ui.formatters

/** Mention markup ([id1|Name], [club1|Name]) as the plain names it stands for. */
object MentionStrip {
    private val MARKUP = Regex("\\[(?:id|club)\\d+\\|([^\\]]*)]")

    @JvmStatic
    fun stripMentionMarkup(text: CharSequence): CharSequence = MARKUP.replace(text) { it.groupValues[1] }
}
