package com.vk.core.view

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider

/** A round outline filling the view (round buttons clip their ripple and shadow to it). */
object VkViewOutlineProvider : ViewOutlineProvider() {
    override fun getOutline(view: View, outline: Outline) {
        outline.setOval(0, 0, view.width, view.height)
    }
}
