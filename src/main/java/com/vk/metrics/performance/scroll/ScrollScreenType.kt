/*
 * Six list screens; the declaration order fixes each constant's ordinal.
 */
package com.vk.metrics.performance.scroll

/**
 * The list screens whose scrolling smoothness is measured.
 */
enum class ScrollScreenType {
    FEED, DISCOVER, DIALOGS, DIALOG, FRIENDS, FEED_VIDEO
}
