package com.vk.imageloader.view

import android.content.Context
import android.util.AttributeSet
import com.facebook.drawee.interfaces.DraweeHierarchy
import com.facebook.drawee.view.DraweeView

/** A Fresco drawee view whose hierarchy its subclass builds. */
open class VKDraweeView<DH : DraweeHierarchy> @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : DraweeView<DH>(context, attrs, defStyle)
