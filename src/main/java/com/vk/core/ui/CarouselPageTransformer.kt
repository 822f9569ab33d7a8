/*
 * A page transformer plus a setup helper for a peeking carousel. setup pads the pager and turns
 * off padding clipping. Each page is then scaled down the farther it sits from the centred slot,
 * to at most 10% smaller.
 */
package com.vk.core.ui

import android.view.View
import androidx.viewpager.widget.ViewPager
import kotlin.math.abs

/** Pages of a carousel: the neighbours show at the sides, a little smaller than the current one. */
class CarouselPageTransformer(private val pager: ViewPager) : ViewPager.PageTransformer {

    override fun transformPage(page: View, position: Float) {
        // position counts from the padded start, so it is shifted by the padding's share of a page.
        val width = pager.measuredWidth - pager.paddingLeft - pager.paddingRight
        val shift = if (width > 0) pager.paddingLeft.toFloat() / width else 0f
        // For example, a width of 1080 with 100 of padding on each side leaves 880 and a shift of
        // about 0.11. The centred page scales to 1, and a neighbour one page off scales to 0.9.
        val scale = 1f - MIN_SCALE_STEP * abs(position - shift).coerceAtMost(1f)
        page.scaleX = scale
        page.scaleY = scale
    }

    companion object {
        private const val MIN_SCALE_STEP = 0.1f

        /** Margin between pages, top/bottom and side padding that lets the neighbours show. */
        @JvmStatic
        fun setup(pager: ViewPager, pageMargin: Int, verticalPadding: Int, sidePadding: Int) {
            pager.clipToPadding = false
            pager.pageMargin = pageMargin
            pager.setPadding(sidePadding, verticalPadding, sidePadding, verticalPadding)
            pager.setPageTransformer(false, CarouselPageTransformer(pager))
        }
    }
}
