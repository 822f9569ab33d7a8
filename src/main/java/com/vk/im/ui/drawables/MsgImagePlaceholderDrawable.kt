/*
 * Fills with the message part's placeholder colour from resources. The two-argument constructor
 * rounds all four corners equally, while the one-argument one leaves them square until the radii
 * are set.
 */
package com.vk.im.ui.drawables

import android.content.Context
import androidx.core.content.ContextCompat
import com.vk.im.ui.R

/** What a picture of a message shows until it is loaded: the placeholder colour in the bubble's corners. */
class MsgImagePlaceholderDrawable(context: Context) :
    RoundCornerColorDrawable(ContextCompat.getColor(context, R.color.vkim_msg_part_placeholder)) {

    /** The placeholder with all four corners of [cornerRadius]. */
    constructor(context: Context, cornerRadius: Int) : this(context) {
        setCornerRadii(cornerRadius, cornerRadius, cornerRadius, cornerRadius)
    }
}
