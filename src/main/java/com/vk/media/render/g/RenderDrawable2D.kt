/*
 * A 2D drawable whose nested DrawState is a size holder with released and active flags. reset
 * clears both flags and zeroes the size. release frees any held drawable and then drops the
 * reference.
 */
package com.vk.media.render.g

import lib.media.core.MediaUtils

import com.vk.media.gles.EglDrawable

class RenderDrawable2D : EglDrawable() {
    class DrawState : MediaUtils.Size() {
        private var drawable: RenderDrawable2D? = null

        /**
         * Volatile, so a write from one thread is seen by readers on other threads.
         */
        @Volatile
        var isReleased = false
            set(value) { field = value }
        var isActive = false
            set(value) { field = value }

        fun reset() {
            isReleased = false
            isActive = false
            setWidth(0)
            setHeight(0)
        }

        fun release() {
            drawable?.release(true)
            drawable = null
        }
    }

    companion object
}
