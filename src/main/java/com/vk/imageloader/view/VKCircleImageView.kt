/*
 * Sets circular rounding once the base constructor has built the hierarchy, so it holds for every
 * later load.
 */
package com.vk.imageloader.view

import android.content.Context
import android.util.AttributeSet
import com.facebook.drawee.generic.RoundingParams

/** An image view that shows its image cut to a circle (avatars). */
open class VKCircleImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : VKImageView(context, attrs, defStyle) {

    init {
        hierarchy.roundingParams = RoundingParams.asCircle()
    }
}
