package com.vk.music.artists

/** Hears where a collapsing header's content moves as its app bar scrolls. */
interface OffsetChangeListener {
    /** The content is at [translationY] from its resting place. */
    fun translate(translationY: Float)
}
