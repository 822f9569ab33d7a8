/*
 * Internal to its module, so only the module's own scroll-measuring code can report through it.
 */
package com.vk.metrics.performance.scroll

/**
 * Gets the measurements of one finished scroll: its length and frames, and the dropped ("jank")
 * time and frames within it.
 */
internal interface FreezeScrollInfoListener {
    fun onScrollInfo(scrollMillis: Long, frameCount: Int, totalJankMillis: Long, jankCount: Int)
}
