/*
 * Keeps a list of listeners and fans out each measurement passed to updateKeyboardRect. A shown
 * event calls suspend, then onKeyboardShown, with the height; a hidden event calls resume, then
 * onKeyboardHidden. The companion holds one shared instance plus process-wide isVisible and
 * lastKeyboardHeight, which an update on any instance writes.
 */
package com.vk.core.vc

import android.graphics.Rect

/** Tells the listeners when the on-screen keyboard opens (suspend) and closes (resume). */
class KeyboardController {

    /**
     * Every method has an empty default, so a listener overrides only what it needs.
     */
    interface KeyboardListener {
        fun suspend(heightDiff: Int) {}
        fun resume() {}
        /** The keyboard opened, [height] px tall. */
        fun onKeyboardShown(height: Int) {}
        /** The keyboard closed. */
        fun onKeyboardHidden() {}
    }

    /**
     * addListener skips a listener already present, so each listener hears an event once.
     */
    private val listeners = ArrayList<KeyboardListener>()
    private var keyboardShown = false

    /** Whether the last layout measured (updateKeyboardRect) had the keyboard open. */
    fun isKeyboardVisible(): Boolean = keyboardShown

    fun addListener(listener: KeyboardListener) {
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    fun removeListener(listener: KeyboardListener) {
        listeners.remove(listener)
    }

    /**
     * The part of the screen that the keyboard (or the navigation bar under a full-screen window)
     * covers, measured by a window's layout: its bottom is the height. The listeners hear of it.
     */
    fun updateKeyboardRect(rect: Rect) {
        // Every call notifies, even when the state hasn't changed: two updates of 800 give two
        // shown events. Example: 800 sets visible and the last height to 800; then 0 hides it
        // while lastKeyboardHeight stays 800.
        val height = rect.bottom
        keyboardShown = height > 0
        isVisible = keyboardShown
        if (height > 0) lastKeyboardHeight = height
        // A copy is walked, so listeners may remove themselves while being called.
        if (height > 0) listeners.toList().forEach { it.suspend(height); it.onKeyboardShown(height) }
        else listeners.toList().forEach { it.resume(); it.onKeyboardHidden() }
    }

    companion object {
        @JvmStatic
        val instance = KeyboardController()

        /** Whether the on-screen keyboard is open (told through [instance]'s listeners). */
        var isVisible = false

        /** The height of the keyboard when it last opened, px (0: not yet). */
        var lastKeyboardHeight = 0

        @JvmStatic
        fun getKeyboardHeight(): Int = lastKeyboardHeight

        /** The keyboard's last height, or [defaultHeight] while it has not opened yet. */
        @JvmStatic
        fun getKeyboardHeight(defaultHeight: Int): Int = if (lastKeyboardHeight > 0) lastKeyboardHeight else defaultHeight

        /**
         * Goes to instance only; any other KeyboardController keeps its own list.
         */
        fun addListener(listener: KeyboardListener) = instance.addListener(listener)

        fun removeListener(listener: KeyboardListener) = instance.removeListener(listener)
    }
}
