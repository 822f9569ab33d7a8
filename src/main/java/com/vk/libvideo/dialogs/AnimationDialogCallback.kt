/*
 * Contract a full-screen video dialog uses to talk to the item it opens from. The item supplies
 * where it is on screen and how its content is fitted. The dialog calls it at each step of
 * showing, dragging, hiding and entering or leaving full screen, so the item can react in time.
 */
package com.vk.libvideo.dialogs

import android.graphics.Rect
import com.vk.media.player.video.VideoResizer

/**
 * The place a full-screen video dialog opens from and closes to (a list item's video): where it
 * is, how its content is fitted, and the dialog's show and hide steps, so the item can hide and
 * show itself in time.
 */
interface AnimationDialogCallback {
    val contentScaleType: VideoResizer.VideoFitType

    /** Whether the dialog may shrink back into the item (else it fades out). */
    fun isHideAllowed(): Boolean

    fun onHideStarted()

    fun getDragAlpha(): Float

    fun onDragStarted()

    fun onFullscreenChanged(open: Boolean)

    fun onShowStarted()

    /** The item's place on the screen. */
    fun getFullscreenRect(): Rect

    /** The item's visible part on the screen, or null when it is not shown. */
    fun getThumbnailRect(): Rect?

    fun onDialogShown()
}
