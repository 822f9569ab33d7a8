/*
 * Each colour is stored and read by its key string, and fromKey turns a null or unknown key into
 * DEFAULT.
 */
package com.vk.im.engine.models.conversations

/** How a bot keyboard button is coloured. */
enum class ButtonColor(val key: String) {
    DEFAULT("default"),
    PRIMARY("primary"),
    NEGATIVE("negative"),
    POSITIVE("positive"),
    VKPAY("vkpay");

    companion object {
        @JvmStatic
        fun fromKey(key: String?): ButtonColor = values().firstOrNull { it.key == key } ?: DEFAULT
    }
}
