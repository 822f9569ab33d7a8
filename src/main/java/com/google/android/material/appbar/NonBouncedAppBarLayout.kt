/*
 * This app bar can switch its coordinator behavior to one that blocks expanding, and back again.
 * Both behaviors are created once per view. getBehavior picks between them by the flag, and
 * setExpandingBlocked updates the flag and then writes the chosen behavior into the coordinator
 * layout params, if the view has any.
 */
package com.google.android.material.appbar

import android.content.Context
import android.util.AttributeSet
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.vk.music.artists.BlockingScrollBehaviour

/**
 * An app bar whose expanding can be blocked (a landscape screen keeps it collapsed).
 */
open class NonBouncedAppBarLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppBarLayout(context, attrs) {

    private var expandingBlocked = false
    private val defaultBehavior = Behavior()
    private val blockingBehavior = BlockingScrollBehaviour()

    override fun getBehavior(): CoordinatorLayout.Behavior<AppBarLayout> = if (expandingBlocked) blockingBehavior else defaultBehavior

    /** With [blocked] the user can't drag the bar open. */
    fun setExpandingBlocked(blocked: Boolean) {
        // Setting the same value again returns early and leaves the layout params untouched.
        if (expandingBlocked == blocked) return
        expandingBlocked = blocked
        (layoutParams as? CoordinatorLayout.LayoutParams)?.behavior = getBehavior()
    }
}
