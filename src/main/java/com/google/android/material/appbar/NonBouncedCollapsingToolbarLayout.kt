package com.google.android.material.appbar

import android.content.Context
import android.util.AttributeSet

/** The collapsing part of a [NonBouncedAppBarLayout]. */
open class NonBouncedCollapsingToolbarLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    CollapsingToolbarLayout(context, attrs)
