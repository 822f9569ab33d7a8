/*
 * Static view helpers callable from Java: dp conversion handed to the screen utility, and a
 * visibility change that can fade.
 */
package me.grishka.appkit.utils

import android.view.View

/** View helpers of the app kit. */
object V {
    /** [dp] in pixels of this screen. */
    @JvmStatic
    fun dp(dp: Float): Int = com.vk.core.util.Screen.dp(dp)

    @JvmStatic
    fun dp(dp: Int): Int = com.vk.core.util.Screen.dp(dp)

    /** Sets [view]'s visibility, fading it in or out over [duration] ms when [animated]. */
    @JvmStatic
    fun setVisibilityAnimated(view: View?, visibility: Int) = setVisibilityAnimated(view, visibility, true, 200)

    @JvmStatic
    fun setVisibilityAnimated(view: View?, visibility: Int, animated: Boolean, duration: Int) {
        view ?: return
        // Cancels any running fade first, so the end action of a pending hide cannot hide the view
        // after a later show.
        view.animate().cancel()
        // Without animation, or when the visibility is already the target, the view switches at
        // once with full alpha.
        if (!animated || view.visibility == visibility) {
            view.visibility = visibility
            view.alpha = 1f
            return
        }
        if (visibility == View.VISIBLE) {
            view.alpha = 0f
            view.visibility = View.VISIBLE
            // setListener(null) drops any listener left on this view's shared animator by earlier
            // calls.
            view.animate().alpha(1f).setDuration(duration.toLong()).setListener(null).start()
        } else {
            // Alpha goes back to 1 after the fade, so the view is fully visible when it is later
            // shown without animation.
            view.animate().alpha(0f).setDuration(duration.toLong()).withEndAction {
                view.visibility = visibility
                view.alpha = 1f
            }.start()
        }
    }
}
