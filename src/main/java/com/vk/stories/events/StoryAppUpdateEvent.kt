package com.vk.stories.events

/** A story of the app's own author changed. */
class StoryAppUpdateEvent
