/*
 * Keeps one 200dp popup holding a sticker image. show loads the sticker and opens the popup
 * centered on the activity's window. Calling show again while it is open only swaps the sticker,
 * and hide closes it.
 */
package com.vk.stickers

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.Gravity
import android.view.ViewGroup
import android.widget.PopupWindow
import com.vk.core.util.Screen
import com.vk.dto.stickers.StickerItem
import com.vk.stickers.views.VKStickerImageView

/**
 * The sticker held under the finger, large in a window over the screen (dimmed when the user may
 * not send it), while the long tap lasts.
 */
class StickerLongtapWindow(private val context: Context, private val checker: StickerCheckerImpl) {

    private val imageView = VKStickerImageView(context)
    /**
     * Built once with focusable false, so the popup doesn't take focus from the list the finger is
     * still on.
     */
    private val popup = PopupWindow(imageView, Screen.dp(SIZE_DP), Screen.dp(SIZE_DP), false)

    val isShowing: Boolean get() = popup.isShowing

    /** Shows the sticker at [position] of [stickers]. */
    fun show(stickers: List<StickerItem>, position: Int) {
        // A position outside the list does nothing and leaves any shown sticker as it is.
        val sticker = stickers.getOrNull(position) ?: return
        imageView.loadImage(sticker.getImageUrl(StickersConfig.STICKER_SIZE), sticker.id)
        // A sticker the user can't send shows at 40% opacity.
        imageView.alpha = if (checker.isAvailable(sticker.id)) 1f else 0.4f
        if (popup.isShowing) return
        // When no activity is found behind the context, the popup stays closed.
        val anchor = activity()?.window?.decorView ?: return
        popup.showAtLocation(anchor, Gravity.CENTER, 0, 0)
    }

    fun hide() {
        if (popup.isShowing) popup.dismiss()
    }

    private fun activity(): Activity? {
        var c: Context? = context
        // Unwraps ContextWrappers until it reaches an Activity; a chain that ends in a plain
        // context gives null.
        while (c is ContextWrapper) {
            if (c is Activity) return c
            c = c.baseContext
        }
        return null
    }

    private companion object {
        const val SIZE_DP = 200
    }
}
