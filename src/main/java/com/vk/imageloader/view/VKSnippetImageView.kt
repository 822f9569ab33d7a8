package com.vk.imageloader.view

import android.content.Context
import android.util.AttributeSet

/** The image view of link and map snippets. */
open class VKSnippetImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : VKImageView(context, attrs, defStyle)
