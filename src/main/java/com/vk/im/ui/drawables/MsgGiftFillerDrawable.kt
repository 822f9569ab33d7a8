package com.vk.im.ui.drawables

import android.content.Context
import androidx.core.content.ContextCompat
import com.vk.im.ui.R

/** What stands behind a gift's picture in a message: the placeholder colour, in the part's corners. */
class MsgGiftFillerDrawable(context: Context, cornerRadius: Int) :
    RoundCornerColorDrawable(ContextCompat.getColor(context, R.color.vkim_msg_part_placeholder), cornerRadius)
