/*
 * A LinearLayout that stacks its children vertically whichever constructor creates it, and adds no
 * children of its own.
 */
package com.vk.profile.ui.header

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/** The top of a profile screen (the avatar, the name and the buttons under it); the screens fill it. */
open class BaseHeaderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    init {
        orientation = VERTICAL
    }
}
