package com.vk.stories.view

/** How the stories player shows its pages (whether the author's controls show). */
class StorySettings(val showControls: Boolean = true)
