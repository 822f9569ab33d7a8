/*
 * Carries the strip's flag for the user's add-story cell; defaultInfo turns the flag on.
 */
package com.vk.stories.holders

/** What a stories strip shows besides the authors' stories: the user's own cell to add a story. */
class StoryInfoHolder(val showAddStory: Boolean) {
    companion object {
        /** The feed's strip: the user's cell first. */
        @JvmStatic
        fun defaultInfo(): StoryInfoHolder = StoryInfoHolder(true)
    }
}
