/*
 * Stacks two full-size, centre-cropped image views in a FrameLayout, adding the back one first so
 * the front one draws above it. Each image is loaded from the variant sized for the screen width,
 * and a missing image clears its layer. Offsets move only the front layer, and only after
 * initForPoster has been called.
 */
package com.vk.newsfeed.views.poster

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import com.facebook.drawee.drawable.ScalingUtils
import com.vk.core.util.Screen
import com.vk.dto.common.Image
import com.vk.imageloader.view.VKImageView

/**
 * A poster's background: a colour, a back image and a front image above it. The front layer
 * moves a little against the device's tilt (applyOffset), which gives the card its depth.
 */
class PosterBackgroundView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val backView = VKImageView(context)
    private val frontView = VKImageView(context)
    /**
     * False until initForPoster; nothing in this class resets it once it is set.
     */
    private var parallax = false

    init {
        backView.setActualScaleType(ScalingUtils.ScaleType.CENTER_CROP)
        frontView.setActualScaleType(ScalingUtils.ScaleType.CENTER_CROP)
        addView(backView, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        addView(frontView, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    /** A real poster (not the plain default page): its front layer follows the tilt. */
    fun initForPoster() {
        parallax = true
    }

    fun setBackImage(image: Image?, animate: Boolean, fit: Boolean, crop: Boolean) = load(backView, image)

    fun setFrontImage(image: Image?, animate: Boolean, fit: Boolean, crop: Boolean) = load(frontView, image)

    fun applyOffset(dx: Float, dy: Float) {
        if (!parallax) return
        // Clamps each axis to plus or minus 8 dp. For example, if Screen.dp(8) is 24 px, dx 30
        // becomes 24 while dy -5 stays -5.
        val max = Screen.dp(8).toFloat()
        frontView.translationX = dx.coerceIn(-max, max)
        frontView.translationY = dy.coerceIn(-max, max)
    }

    private fun load(view: VKImageView, image: Image?) {
        // Picks the image variant for the screen width; when there is no image or no such variant,
        // the layer is cleared.
        val url = image?.getImageByWidth(Screen.width())?.url
        if (url == null) view.clear() else view.load(url)
    }
}
