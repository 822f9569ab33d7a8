/*
 * Hands out one shared Emoji through getInstance; replaceEmoji returns the text it gets and turns
 * null into an empty string.
 */
package com.vk.emoji

/**
 * Stand-in for the emoji renderer: the app's emoji sprite sheets are not in the tree, so emoji are
 * left as text and drawn by the system font.
 */
class Emoji private constructor() {

    /** The text with its emoji made drawable; here the text as it is (null as empty). */
    fun replaceEmoji(text: CharSequence?): CharSequence = text ?: ""

    companion object {
        /**
         * Created once with the companion; the private constructor leaves getInstance as the only
         * way to get one.
         */
        private val instance = Emoji()

        @JvmStatic
        fun getInstance(): Emoji = instance
    }
}
