/*
 * An image view that rounds its corners by 8 dp, crops the image to fill, and is always as tall as
 * it is wide.
 */
package com.vk.market.common.ui

import android.content.Context
import android.util.AttributeSet
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder
import com.facebook.drawee.generic.RoundingParams
import com.vk.core.util.Screen
import com.vk.imageloader.view.VKImageView

class SquareImageView : VKImageView {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun setupHierarchy(builder: GenericDraweeHierarchyBuilder) {
        super.setupHierarchy(builder)
        val roundingParams = RoundingParams()
        roundingParams.setCornersRadius(Screen.dp(8f).toFloat())

        builder.setRoundingParams(roundingParams)
        builder.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Passing the width spec as the height spec makes the measured height follow the width.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }
}
