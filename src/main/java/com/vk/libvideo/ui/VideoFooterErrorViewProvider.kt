package com.vk.libvideo.ui

import android.content.Context
import android.view.ViewGroup
import com.vk.lists.AbstractErrorView
import com.vk.lists.DefaultListErrorView
import com.vk.lists.FooterErrorViewProvider

/** The vertical feed's footer when a page failed to load: the list's error with its retry. */
class VideoFooterErrorViewProvider : FooterErrorViewProvider() {
    override fun createView(context: Context, parent: ViewGroup): AbstractErrorView = DefaultListErrorView(context)
}
