/*
 * Each size is a fixed dp value turned into pixels on every call, and area squares it.
 */
package com.vk.imageloader

import com.vk.core.util.Screen

/** Size classes of images on screen, in pixels of this device. */
enum class ImageScreenSize(private val dp: Int) {
    SIZE_36DP(36),
    SMALL(64),
    MID(200),
    BIG(400);

    fun getSize(): Int = Screen.dp(dp)

    val area: Int
        get() = getSize() * getSize()
}
