/*
 * Implementations choose the animation; callers only say whether the view should show.
 */
package com.vk.im.ui.utils.animators

/** Shows and hides a view: with an animation for true, at once for false. */
interface ViewAnimator {
    fun setShown(shown: Boolean)

    fun setHidden(hidden: Boolean)
}
