/*
 * Holds two flags set once by its builder and answers the rows' display questions from them; the
 * other two answers are fixed.
 */
package com.vtosters.lite.ui.posts

/**
 * Where a list of post rows is shown: the feed (attachments in full), a preview (no statistics),
 * or a screen where the rows take no interactions (a post shown inside the feedback poll).
 */
class PostDisplayContext private constructor(
    private val feedMode: Boolean,
    private val interactionsEnabled: Boolean
) {
    fun shouldShowAttachments(): Boolean = true

    /** Anywhere but the feed the post is shown as a preview. */
    fun isPreview(): Boolean = !feedMode

    /** Whether the rows' buttons and links take taps. */
    fun isEnabled(): Boolean = interactionsEnabled

    /** A narrow place (a card inside another block) where blocks show less and report no views; none here. */
    fun isCompact(): Boolean = false

    class Builder {
        /**
         * The defaults give a preview with interactions on; each builder call only turns a flag
         * one way.
         */
        private var feedMode = false
        private var interactionsEnabled = true

        fun setFeedMode(): Builder = apply { feedMode = true }

        fun disableInteractions(): Builder = apply { interactionsEnabled = false }

        /**
         * Builder().setFeedMode().build() is not a preview and takes taps;
         * Builder().disableInteractions().build() is a preview with taps off.
         */
        fun build(): PostDisplayContext = PostDisplayContext(feedMode, interactionsEnabled)
    }
}
