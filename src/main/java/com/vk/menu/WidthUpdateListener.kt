/*
 * Animates a view's width: each frame writes the animator's Int value into the shared LinearLayout
 * params and reassigns them, so the view is laid out again.
 */
package com.vk.menu

import android.animation.ValueAnimator
import android.view.View
import android.widget.LinearLayout

internal class WidthUpdateListener(
    private val params: LinearLayout.LayoutParams,
    private val view: View
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        val totalWidth = animation.animatedValue as Int
        params.width = totalWidth
        view.layoutParams = params
    }
}
