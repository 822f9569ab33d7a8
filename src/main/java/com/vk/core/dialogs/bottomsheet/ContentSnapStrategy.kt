/*
 * These classes only hold settings: the base class carries nothing, while the Impl keeps a
 * fullscreen flag and a threshold fraction that starts at half.
 */
package com.vk.core.dialogs.bottomsheet

/** How a dragged sheet settles: open or closed. */
open class ContentSnapStrategy

/**
 * Snaps by the part of the content dragged: past [threshold] of its height the sheet follows the
 * drag, else it springs back.
 */
class ContentSnapStrategyImpl(val fullscreen: Boolean) : ContentSnapStrategy() {
    var threshold = 0.5f
        private set

    /**
     * There is no range check, so a value outside 0 to 1 is stored as given.
     */
    fun setThreshold(threshold: Float) {
        this.threshold = threshold
    }
}

/** Settles open at the content's height or closed. */
class DefaultContentSnapStrategy : ContentSnapStrategy()
