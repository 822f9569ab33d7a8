package com.vk.core.extensions

object StringExt {
    /** Whether [text] has a character that is not white space. */
    @JvmStatic
    fun hasText(text: CharSequence?): Boolean = text != null && text.isNotBlank()
}
