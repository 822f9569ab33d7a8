/*
 * Creates a square ARGB_8888 bitmap and lets a caller's block draw into it through AvatarCanvas,
 * which wraps the bitmap's canvas and its size.
 */
package com.vk.im.ui.views.avatars

import android.graphics.Bitmap
import android.graphics.Canvas
import com.vk.im.engine.models.ProfilesInfo
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.ui.formatters.DisplayNameFormatter

/**
 * Draws an avatar into a bitmap of its own (the icon of a chat's home-screen shortcut): the
 * coloured circle with the name's first letter that AvatarView shows until a photo loads.
 */
object AvatarBitmapFactory {

    /** What [createBitmap]'s block draws with, onto the bitmap's canvas. */
    class AvatarCanvas(private val canvas: Canvas, private val size: Int) {
        fun generateDialogAvatar(dialog: Dialog, info: ProfilesInfo) {
            // The drawable's bounds are the whole bitmap, so its circle is size pixels across.
            AvatarView.LetterDrawable(DisplayNameFormatter().formatDialog(dialog, info)).apply {
                setBounds(0, 0, size, size)
                draw(canvas)
            }
        }
    }

    /**
     * The block runs before the bitmap is returned, so the caller receives it already drawn.
     */
    fun createBitmap(size: Int, draw: AvatarCanvas.() -> Unit): Bitmap =
        Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).also { AvatarCanvas(Canvas(it), size).draw() }
}
