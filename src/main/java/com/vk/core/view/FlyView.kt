package com.vk.core.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

/**
 * Icons that fly up across the view (reactions shown over the player): the width is cut into
 * [setCountSection] columns; [launch] sends one image up from the bottom of a column and removes it
 * at the top. While flying an icon also runs the animation that the provider gives, if any.
 */
open class FlyView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    private var countSection = 1
    private var imageSizePx = 0
    private var provider: ((View) -> ObjectAnimator)? = null

    fun setCountSection(count: Int) {
        countSection = Math.max(1, count)
    }

    fun setMImageSizePx(size: Int) {
        imageSizePx = size
    }

    fun setCustomAnimationWhileFlyingProvider(provider: (View) -> ObjectAnimator) {
        this.provider = provider
    }

    /** Sends [bitmap] up from column [section]. */
    fun launch(bitmap: Bitmap, section: Int) {
        val size = if (imageSizePx > 0) imageSizePx else bitmap.width
        val icon = ImageView(context).apply { setImageBitmap(bitmap) }
        addView(icon, LayoutParams(size, size))
        val column = width.toFloat() / countSection
        icon.translationX = column * (section % countSection) + (column - size) / 2
        icon.translationY = (height - size).toFloat()
        val whileFlying = provider?.invoke(icon)?.also { it.start() }
        icon.animate().translationY(0f).alpha(0f).setDuration(FLY_DURATION_MS).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                whileFlying?.cancel()
                removeView(icon)
            }
        }).start()
    }

    /** Removes every icon in flight. */
    fun clear() {
        (0 until childCount).map { getChildAt(it) }.forEach { it.animate().cancel() }
        removeAllViews()
    }

    private companion object {
        const val FLY_DURATION_MS = 2000L
    }
}
