package com.vk.core.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import com.vk.imageloader.view.VKImageView

/** A row of round photos (a podcast's authors), each overlapping the previous one. */
class PhotoStripView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewGroup(context, attrs) {

    private var padding = 0
    private var overlapOffset = 1f

    /** The gap around each photo. */
    fun setPadding(padding: Int) {
        this.padding = padding
        requestLayout()
    }

    /** How much of a photo's size the next one starts after (1: side by side). */
    fun setOverlapOffset(offset: Float) {
        overlapOffset = offset
        requestLayout()
    }

    /** Shows [count] photos. */
    fun setCount(count: Int) {
        while (childCount > count) removeViewAt(childCount - 1)
        while (childCount < count) addView(VKImageView(context))
    }

    fun load(index: Int, url: String?) {
        (getChildAt(index) as? VKImageView)?.load(url)
    }

    /** Loads the photos of [urls] into the photos shown, one each. */
    fun setImages(urls: List<String>) {
        setFirstImages(urls, childCount)
    }

    /** Loads the first [count] of [urls] into the first photos shown. */
    fun setFirstImages(urls: List<String>, count: Int) {
        for (i in 0 until minOf(count, urls.size, childCount)) load(i, urls[i])
    }

    /** Empties every photo shown. */
    fun clearImages() {
        for (i in 0 until childCount) (getChildAt(i) as? VKImageView)?.clear()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val size = View.MeasureSpec.getSize(heightMeasureSpec).takeIf { it > 0 } ?: (suggestedMinimumHeight + 2 * padding)
        val photo = (size - 2 * padding).coerceAtLeast(0)
        val spec = View.MeasureSpec.makeMeasureSpec(photo, View.MeasureSpec.EXACTLY)
        for (i in 0 until childCount) getChildAt(i).measure(spec, spec)
        val width = if (childCount == 0) 0 else (size + (childCount - 1) * size * overlapOffset).toInt()
        setMeasuredDimension(width, size)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val size = b - t
        for (i in 0 until childCount) {
            val left = (i * size * overlapOffset).toInt() + padding
            getChildAt(i).layout(left, padding, left + size - 2 * padding, size - padding)
        }
    }
}
