/*
 * Copies a float animator's current value into a view's alpha on each frame.
 */
package com.vk.menu

import android.animation.ValueAnimator
import android.view.View

internal class AlphaUpdateListener(
    private val view: View
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        view.alpha = animation.animatedValue as Float
    }
}
