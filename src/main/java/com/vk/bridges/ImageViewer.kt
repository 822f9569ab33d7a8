/*
 * Declares the contract between a photo list and the full-screen viewer. The list answers
 * ViewerCallback's questions about views, bounds, captions and addresses. The viewer hands back an
 * ImageViewerSession the caller can dismiss, and Transition carries the opening options. Most
 * callback methods have defaults, so a list must write only getViewForPosition and onDismiss.
 */
package com.vk.bridges

import android.graphics.Rect
import android.view.View

/** The full-screen photo viewer a feed row opens at a tapped photo. */
interface ImageViewer {

    /** An open viewer. */
    interface ImageViewerSession<T> {
        fun dismiss()
    }

    /** How the viewer opens: whether a swipe closes it. */
    class Transition(val allowSwipe: Boolean = true) {
        /**
         * Transition holds one immutable flag, so this returns a new object and leaves the
         * receiver as it was.
         */
        fun withAllowSwipe(allow: Boolean) = Transition(allow)
    }

    /** What the viewer asks of the list it was opened from. */
    interface ViewerCallback {
        /** The row's view that shows photo [position], to open from and close into; null for none. */
        fun getViewForPosition(position: Int): View?

        /** The part of the screen the viewer may cover; null for the whole screen. */
        fun getViewerBounds(): Rect? = null

        /** The bounds of the list the photo was opened from, null for none. */
        fun getContainerRect(): Rect? = null

        /** A caption under photo [position] of [count]; null for none. */
        fun getDescription(position: Int, count: Int): String? = null

        /**
         * The default transition lets a swipe close the viewer.
         */
        fun getTransition(): Transition = Transition()

        /** The address of photo [position] at about [width] pixels; null to take the attachment's own. */
        fun getUrl(position: Int, width: Int): String? = null

        /** Starts loading the video of the opened item (a GIF), so that it plays when the viewer closes. */
        fun prepareVideo() {}

        /**
         * Has no default, so every callback must say what happens when the viewer closes.
         */
        fun onDismiss()
    }
}
