/*
 * Turns a view's measure specs and the content's size into the view's width and height, written
 * into a MeasureOutput the caller passes in. Each axis starts at the spec's size (capped by the
 * max) or, when unspecified, at the content's size plus padding. With a known ratio, the free axis
 * is then derived from the other. The result is clamped between the suggested minimum and the max.
 */
package com.vk.core.util.measure

import android.view.View
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Measures a view that shows content of a known size (a picture, a video) from the measure specs.
 */
object MeasureImageUtils {

    /**
     * Plain fields the caller fills in before calling measure. Sizes are in px. Each padding is
     * the whole padding of its axis and is added once.
     */
    class MeasureInput {
        var contentWidth = 0
        var contentHeight = 0
        var widthMeasureSpec = 0
        var heightMeasureSpec = 0
        var suggestedMinWidth = 0
        var suggestedMinHeight = 0
        var maxWidth = Int.MAX_VALUE
        var maxHeight = Int.MAX_VALUE
        var horizontalPadding = 0
        var verticalPadding = 0
        var scaleType = ScaleType.CENTER_CROP

        /** Width to height; 0 or less takes it from the content's size. */
        var aspectRatio = -1f
    }

    class MeasureOutput {
        var width = 0
        var height = 0
    }

    @JvmStatic
    fun measure(input: MeasureInput, output: MeasureOutput) {
        val widthMode = View.MeasureSpec.getMode(input.widthMeasureSpec)
        val heightMode = View.MeasureSpec.getMode(input.heightMeasureSpec)
        val availableWidth = min(View.MeasureSpec.getSize(input.widthMeasureSpec), input.maxWidth)
        val availableHeight = min(View.MeasureSpec.getSize(input.heightMeasureSpec), input.maxHeight)
        // aspectRatio wins over the content's size. The ratio is 0 when neither is known, and 0
        // skips the ratio step entirely.
        val ratio = if (input.aspectRatio > 0f) input.aspectRatio
        else if (input.contentWidth > 0 && input.contentHeight > 0) input.contentWidth.toFloat() / input.contentHeight
        else 0f

        // UNSPECIFIED takes the content's size plus padding. AT_MOST and EXACTLY start from the
        // spec size, already capped by max.
        var width = if (widthMode == View.MeasureSpec.UNSPECIFIED) input.contentWidth + input.horizontalPadding else availableWidth
        var height = if (heightMode == View.MeasureSpec.UNSPECIFIED) input.contentHeight + input.verticalPadding else availableHeight
        if (ratio > 0f) {
            // The ratio applies to the box inside the padding.
            val innerWidth = width - input.horizontalPadding
            val innerHeight = height - input.verticalPadding
            val exactWidth = widthMode == View.MeasureSpec.EXACTLY
            val exactHeight = heightMode == View.MeasureSpec.EXACTLY
            // When both axes are exact, the specs win and the ratio is ignored. With ratio 2 and a
            // 1000 by 300 AT_MOST box: FIT_CENTER narrows the width to 600. CENTER_CROP sets the
            // height to 500, then the cap below cuts it to 300, giving 1000 by 300.
            // CENTER_CROP_UPSCALE keeps 1000 by 500.
            when {
                exactWidth && exactHeight -> Unit
                input.scaleType == ScaleType.FIT_CENTER && !exactWidth && innerWidth > innerHeight * ratio ->
                    width = (innerHeight * ratio).roundToInt() + input.horizontalPadding
                // Example: width EXACTLY 400, height AT_MOST 1000, content 1600 by 900. The height
                // becomes 400 / 1.78, about 225.
                !exactHeight -> height = (innerWidth / ratio).roundToInt() + input.verticalPadding
                !exactWidth -> width = (innerHeight * ratio).roundToInt() + input.horizontalPadding
            }
            // Only an AT_MOST height is capped here; CENTER_CROP_UPSCALE may grow past the box.
            if (input.scaleType != ScaleType.CENTER_CROP_UPSCALE && heightMode == View.MeasureSpec.AT_MOST) {
                height = min(height, availableHeight)
            }
        }
        // The minimum is applied first and then the max, so the max wins when the two clash.
        output.width = min(maxOf(width, input.suggestedMinWidth), input.maxWidth)
        output.height = min(maxOf(height, input.suggestedMinHeight), input.maxHeight)
    }
}
