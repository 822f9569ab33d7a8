package com.vk.core.vc

/** Tells the listeners when the on-screen keyboard opens (suspend) and closes (resume). */
class KeyboardController {

    interface KeyboardListener {
        fun suspend(heightDiff: Int)
        fun resume()
    }

    private val listeners = ArrayList<KeyboardListener>()

    fun addListener(listener: KeyboardListener) {
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    companion object {
        @JvmStatic
        val instance = KeyboardController()
    }
}
