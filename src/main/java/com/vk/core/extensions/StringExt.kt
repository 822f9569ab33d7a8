/*
 * Null-tolerant text checks. hasText needs a character that is not white space, so "  " is false,
 * while isNotNullOrEmpty counts any character, so "  " is true.
 */
package com.vk.core.extensions

object StringExt {
    /** Whether [text] has a character that is not white space. */
    @JvmStatic
    fun hasText(text: CharSequence?): Boolean = text != null && text.isNotBlank()

    @JvmStatic
    fun isNotNullOrEmpty(text: CharSequence?): Boolean = !text.isNullOrEmpty()
}

/** Whether the text is there and has a character. */
fun CharSequence?.notNullNotEmpty(): Boolean = this != null && this.isNotEmpty()
