/*
 * Fades a view in or out with a short slide and scale, and reports itself as busy to the idle task
 * handler while it does so. Each animated call registers this object before it starts and
 * unregisters it in its end block. The animating flag feeds both isBusy and isIdle. hide() clears
 * the flag at once and makes the view invisible without waiting for the animation.
 */
package com.vk.im.ui.components.msg_search.vc

import android.view.View
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import core.idle.tasks.IdleChecker
import core.idle.tasks.IdleTaskHandler
import com.vk.core.extensions.resetTranslation
import com.vk.core.util.Screen
import com.vk.extensions.runWhenLaidOut

class MsgSearchAnimationHelper(private val view: View,
                               private val duration: Long): IdleChecker{

    /**
     * True from the start of an animated show or hide until its end block runs or hide() is
     * called.
     */
    private var animating: Boolean = false

    fun showAnimated(endAction: (() -> Unit)?) {
        IdleTaskHandler.register(this)
        animating = true

        view.alpha = 0f
        view.scaleX = 0.98f
        view.scaleY = 0.98f
        view.translationY = Screen.dp(48).toFloat()
        // The start values above take effect at once; the animation itself waits for layout, so it
        // runs on a measured view.
        view.runWhenLaidOut {
            view.animate()
                    .alpha(1f)
                    .translationY(0f)
                    .scaleX(1f)
                    .scaleY(1f)
                    .setDuration(duration)
                    .setInterpolator(FastOutSlowInInterpolator())
                    .withEndAction {
                        // endAction is skipped when the animation was cancelled via hide()
                        if (animating) {
                            endAction?.invoke()
                        }
                        view.resetTranslation()
                        animating = false
                        IdleTaskHandler.unregister(this)
                    }
                    .start()
        }
    }

    fun hideAnimated(endAction: (() -> Unit)?) {
        IdleTaskHandler.register(this)
        animating = true

        view.alpha = 1f
        view.translationY = 0f
        view.runWhenLaidOut {
            view.animate()
                    .alpha(0f)
                    .translationY(Screen.dp(48).toFloat())
                    .setDuration(duration)
                    .setInterpolator(FastOutSlowInInterpolator())
                    .withEndAction {
                        if (animating) {
                            endAction?.invoke()
                        }
                        // Alpha goes back to 1 once the view is GONE, so a later plain
                        // setVisibility shows it fully opaque.
                        view.alpha = 1f
                        view.visibility = View.GONE
                        animating = false
                        IdleTaskHandler.unregister(this)
                    }
                    .start()
        }
    }

    fun isBusy() = animating

    /**
     * The running view animation is not stopped here. Its end block still fires later, but it
     * skips endAction because the flag is already false.
     */
    fun hide() {
        animating = false
        view.resetTranslation()
        view.visibility = View.INVISIBLE
        IdleTaskHandler.unregister(this)
    }

    override fun toString() = "MsgSearchAnimationHelper"
    override fun isIdle() = !animating
}
