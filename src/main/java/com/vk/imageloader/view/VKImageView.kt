package com.vk.imageloader.view

import android.content.Context
import android.util.AttributeSet

/** The app's plain image view, see [GenericVKImageView]. */
open class VKImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : GenericVKImageView(context, attrs, defStyle)
