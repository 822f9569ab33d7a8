/*
 * Stacks a rounded square product image under a full-size text overlay for order item thumbnails,
 * which OrderImageViewFactory creates for pooling. The overlay stays hidden until setOverlayText
 * gets non-null text, and it hides again on null.
 */
package com.vk.market.common.ui

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.facebook.drawee.drawable.ScalingUtils
import com.vk.core.ui.Font
import com.vk.extensions.setVisible
import com.vk.im.ui.utils.pool.ObjectFactory
import com.vk.imageloader.view.GenericVKImageView
import com.vk.medianative.R

class OrderImageView(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Public so callers can load images into it directly. It gets the same attrs and style as this
     * frame.
     */
    val image = SquareImageView(context, attrs, defStyleAttr)

    private val overlayView = TextView(context).apply {
        visibility = View.GONE
        gravity = Gravity.CENTER
        typeface = Font.bold()
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f)
        setTextColor(0xFFFFFFFF.toInt())
        // The foreground drawable is set only on API 23 and later, where View.foreground exists,
        // so older devices get only the background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            foreground = context.getDrawable(R.drawable.market_order_item_image_overlay_selected)
        }
        background = context.getDrawable(R.drawable.market_order_item_image_overlay)
    }

    init {
        addView(image)
        // Added after the image, so the overlay draws on top and covers the whole frame.
        addView(overlayView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        (image as GenericVKImageView).hierarchy.setPlaceholderImage(R.drawable.placeholder_product_60, ScalingUtils.ScaleType.CENTER_INSIDE)
    }

    fun setOverlayText(text: String?) {
        if (text == null) {
            overlayView.setVisible(false)
        } else {
            overlayView.text = text
            overlayView.setVisible(true)
        }
    }

    class OrderImageViewFactory(private val context: Context) : ObjectFactory<View>() {
        override fun create(): OrderImageView {
            return OrderImageView(context)
        }
    }
}
