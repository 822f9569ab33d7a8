/*
 * Supplies a fixed 8 dp margin, converted to pixels on each call.
 */
package com.vk.libvideo.ui

import com.vk.core.util.Screen

internal object VideoRestrictionViewHalfDefaultMargin : Function0<Int> {
    override fun invoke(): Int = Screen.dp(8)
}
