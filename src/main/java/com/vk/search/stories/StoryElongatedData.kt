package com.vk.search.stories

import com.vk.dto.stories.model.StoriesContainer

/** A story found by the news search, shown apart from the posts (its author's container). */
class StoryElongatedData(val container: StoriesContainer)
