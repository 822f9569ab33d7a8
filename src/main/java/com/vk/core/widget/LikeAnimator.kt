/*
 * Sets the like state at once and, on request, plays a pop-in on the second view. A running pop is
 * cancelled first, so a quick second tap restarts from 70% instead of stacking. The view then
 * grows from 0.7 to full size in 200 ms.
 */
package com.vk.core.widget

import android.view.View

/** The like button's change: [stateView] takes the liked state, [animatedView] pulses when [animate]. */
object LikeAnimator {

    @JvmStatic
    fun animate(stateView: View, animatedView: View, liked: Boolean, animate: Boolean) {
        stateView.isSelected = liked
        if (!animate) return
        animatedView.animate().cancel()
        animatedView.scaleX = 0.7f
        animatedView.scaleY = 0.7f
        animatedView.animate().scaleX(1f).scaleY(1f).setDuration(200).start()
    }
}
