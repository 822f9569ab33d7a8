/*
 * Fills a horizontal row with thumbnails of an order's items, up to five in the wide layout and
 * three otherwise. Image views come from a shared pool, are reused across binds by position, and
 * any extra views are removed and returned to the pool. The pool must therefore hand out
 * OrderImageView instances. When the order has more items than the row can show, the last
 * thumbnail gets a "+N" overlay.
 */
package com.vk.market.orders.adapter.holders

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.vk.core.util.Screen
import com.vk.dto.common.OrderExtended
import com.vk.im.ui.utils.pool.SimpleObjectsPool
import com.vk.imageloader.view.VKImageView
import com.vk.market.common.ui.OrderImageView
import com.vk.market.common.ui.SizeLimitedLinearLayout
import kotlin.math.min

class MarketOrdersImagesHolder(parent: ViewGroup, private val imagePool: SimpleObjectsPool<View>, private val wideLayout: Boolean) : RecyclerView.ViewHolder(SizeLimitedLinearLayout(parent.context)) {

    private val maxImages = if (wideLayout) 5 else 3

    init {
        with(itemView as SizeLimitedLinearLayout) {
            dividerDrawable = context.getDrawable(2131231408)
            showDividers = 2
            val horizontalPadding = parent.context.resources.getDimensionPixelSize(2131165769)
            setPadding(horizontalPadding, Screen.dp(12), horizontalPadding, Screen.dp(16))
            setLimits(maxImages)
        }
    }

    @SuppressLint("SetTextI18n")
    fun bind(order: OrderExtended?) {
        // A null order leaves the previous thumbnails untouched.
        if (order == null) {
            return
        }

        with(itemView as ViewGroup) {
            val images = order.items
            val imagesCount = images?.size ?: 0
            val visibleImages = min(imagesCount, maxImages)
            for (index in 0 until visibleImages) {
                val imageUrl = order.items.getOrNull(index)?.imageUrl
                // Each child's index matches its item's index, so a missing child is taken from
                // the pool and given zero width with weight 1, and the thumbnails split the row
                // width equally.
                val orderImageView = if (childCount <= index) {
                    val inflatedView = imagePool.obtain() as OrderImageView
                    addView(inflatedView, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f))
                    inflatedView
                } else {
                    getChildAt(index) as OrderImageView
                }
                // Clears any "+N" overlay from an earlier bind before it may be set again below.
                orderImageView.setOverlayText(null)
                (orderImageView.image as VKImageView).load(imageUrl)
            }

            // Return surplus image views to the pool
            val viewsCount = childCount
            // Each pass removes the child at index visibleImages, because removing it shifts the
            // next extra view into that slot. For example, with 5 children and 3 visible, index 3
            // is removed twice.
            for (index in 0 until (viewsCount - visibleImages)) {
                val view = getChildAt(visibleImages)
                imagePool.recycle(view)
                removeView(view)
            }

            // Show the number of images that did not fit on the last visible one
            val leftImagesCount = order.itemsCount - maxImages
            if (leftImagesCount > 0) {
                // If no thumbnails are visible, index -1 gives null and nothing is labelled.
                val lastImageView = getChildAt(visibleImages - 1) as OrderImageView?
                lastImageView?.setOverlayText("+$leftImagesCount")
            }
        }
    }
}
