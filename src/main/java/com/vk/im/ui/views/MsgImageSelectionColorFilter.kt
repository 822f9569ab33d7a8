package com.vk.im.ui.views

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import androidx.core.content.ContextCompat
import com.vk.im.ui.R

/** The tint laid over the picture of a selected message. */
class MsgImageSelectionColorFilter(context: Context) : PorterDuffColorFilter(
    ContextCompat.getColor(context, R.color.vkim_msg_part_selection_mask),
    PorterDuff.Mode.SRC_ATOP
)
